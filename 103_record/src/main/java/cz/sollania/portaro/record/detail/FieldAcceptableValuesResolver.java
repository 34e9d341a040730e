/*
 * Finds a codebook of acceptable values for a scalar datatype by trying sources in order. First
 * comes a codebook registered for the datatype. Next is a registered all-values provider, wrapped
 * as a codebook keyed by item id. Last, for datatypes in group "VAL" or "EDV", it loads a values
 * group by datatype name. Any other datatype yields an empty result.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledValuesGroup;
import cz.sollania.portaro.commons.object.repo.AllValuesProvidedCodebook;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.FallbackingCodebook;
import cz.sollania.portaro.datatype.DatatypedAcceptableValuesRegistry;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.object.AcceptableValueGroupItem;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FieldAcceptableValuesResolver {

    @NonNull
    private final DatatypedAcceptableValuesRegistry registry;
    @NonNull
    private final ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>>, String> defValAcceptableValuesGroupLoader;

    public Optional<Codebook<? extends LabeledIdentified<?>, ?>> resolve(@NonNull ScalarDatatype scalarDatatype) {
        Optional<Codebook<? extends LabeledIdentified<?>, ?>> codebook = registry.getCodebook(scalarDatatype);
        if (codebook.isPresent()) {
            return codebook;
        } else {
            Optional<AllValuesProvider<? extends LabeledIdentified<?>>> provider = registry.getProvider(scalarDatatype);
            if (provider.isPresent()) {
                // Wraps the provider so lookups use each item's own getId as the key.
                return Optional.of(AllValuesProvidedCodebook.ofCustomId(provider.get(), Identified::getId));
            } else {
                boolean isOfGroup = scalarDatatype.isOfGroup("VAL") || scalarDatatype.isOfGroup("EDV");
                if (isOfGroup) {
                    // The datatype's name serves as the id of the group to load.
                    LabeledValuesGroup<LabeledIdentified<String>> group = defValAcceptableValuesGroupLoader.getById(scalarDatatype.getName());
                    // Lookups by an id missing from the group return a placeholder item built from
                    // that id and the datatype name instead of failing.
                    FallbackingCodebook<LabeledIdentified<String>, String> groupWithUnknownValueFallback =
                            FallbackingCodebook.of(group, id -> AcceptableValueGroupItem.createUnknown(id,
                                    scalarDatatype.getName())).fallbackOnGetById();
                    return Optional.of(groupWithUnknownValueFallback);
                } else {
                    return Optional.empty();
                }
            }
        }
    }

}
