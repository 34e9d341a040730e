package cz.sollania.portaro.search.facet;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.Comparator;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Creates a facet type with id one above the highest existing id, in one transaction.
 */
@RequiredArgsConstructor
public class FacetTypeCreator {

    /**
     * Gets the built FacetType and returns the saved one, which create hands back to the caller.
     */
    @NonNull private final Saver<FacetType, FacetType> facetTypeSaver;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final Codebook<FacetType, Integer> facetTypeLoader;

    public FacetType create(@NonNull FacetTypeCreationCommand command) {
        return transactionTemplate.execute(_ -> {
            // The highest id plus one, e.g. ids 3 and 7 give 8, and an empty table gives 0 + 1 =
            // 1. It is read inside the same transaction callback as the save below.
            Integer id = facetTypeLoader.getAll().stream()
                    .map(FacetType::getId)
                    .max(Comparator.naturalOrder())
                    .orElse(0) + 1;
            // Arguments follow FacetType's field order, because the Lombok @Value constructor
            // takes them by position. A runtime exception from the saver rolls back the
            // transaction.
            return facetTypeSaver.save(new FacetType(
                    id,
                    command.name(),
                    command.order(),
                    command.definition(),
                    command.definitionType(),
                    command.exemplarType(),
                    command.enabled(),
                    command.sorting(),
                    command.scope(),
                    command.datatype()
            ));
        });
    }
}
