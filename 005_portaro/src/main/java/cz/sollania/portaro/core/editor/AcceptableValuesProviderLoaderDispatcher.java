/*
 * Finds the provider of allowed values for a scalar datatype. An explicit registry entry wins.
 * Otherwise the datatype's group decides: "VAL" and "EDV" datatypes load their value group from
 * the default-value loader, and "INIVAL" datatypes load from the ini loader, each by datatype
 * name. The first matching group is used. Null means the datatype has no fixed value list.
 */
package cz.sollania.portaro.core.editor;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledValuesGroup;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.datatype.DatatypedAcceptableValuesRegistry;
import cz.sollania.portaro.datatype.ScalarDatatype;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

@Slf4j
@AllArgsConstructor
public class AcceptableValuesProviderLoaderDispatcher implements ByIdLoadable<@Nullable AllValuesProvider<? extends LabeledIdentified<?>>, ScalarDatatype> {
    @NonNull private final DatatypedAcceptableValuesRegistry registry;
    @NonNull private final ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>>,String> defValAcceptableValuesGroupLoader;
    @NonNull private final ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>>,String> iniAcceptableValuesGroupLoader;
    @Override public @Nullable AllValuesProvider<? extends LabeledIdentified<?>> getById(@NonNull ScalarDatatype scalarDatatype) {
        Optional<AllValuesProvider<? extends LabeledIdentified<?>>> foundProvider = registry.getProvider(scalarDatatype);
        // A registered provider overrides any group-based lookup for the same datatype.
        if (foundProvider.isPresent()) return foundProvider.get();
        else if (scalarDatatype.isOfGroup("VAL")) return defValAcceptableValuesGroupLoader.getById(scalarDatatype.getName());
        else if (scalarDatatype.isOfGroup("EDV")) return defValAcceptableValuesGroupLoader.getById(scalarDatatype.getName());
        else if (scalarDatatype.isOfGroup("INIVAL")) return iniAcceptableValuesGroupLoader.getById(scalarDatatype.getName());
        // Reached for datatypes that are neither registered nor in one of the three groups.
        return null;
    }
}
