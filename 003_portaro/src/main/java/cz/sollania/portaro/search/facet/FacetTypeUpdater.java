/*
 * Overwrites a facet type with the values of an editation command. Unlike FacetTypeCreator, it
 * loads nothing: the command's id is used as given, and what happens for an id with no stored
 * facet type is left to the saver.
 */
package cz.sollania.portaro.search.facet;

import cz.sollania.portaro.commons.object.repo.Saver;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Saves all values of the command over the facet type of its id, in one transaction.
 */
@RequiredArgsConstructor
public class FacetTypeUpdater {

    @NonNull private final Saver<FacetType, FacetType> facetTypeSaver;
    @NonNull private final TransactionTemplate transactionTemplate;

    public FacetType update(@NonNull FacetTypeEditationCommand command) {
        // execute returns the callback's result, the saved facet type. A runtime exception from
        // the saver rolls the transaction back.
        return transactionTemplate.execute(_ -> facetTypeSaver.save(new FacetType(
                command.id(),
                command.name(),
                command.order(),
                command.definition(),
                command.definitionType(),
                command.exemplarType(),
                command.enabled(),
                command.sorting(),
                command.scope(),
                command.datatype()
        )));
    }
}
