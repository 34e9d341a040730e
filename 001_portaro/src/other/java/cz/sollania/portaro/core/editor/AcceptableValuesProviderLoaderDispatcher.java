/*
 * Resolves a datatype name to the provider of values it may take. Registered predicates are tried
 * first, and the first one that accepts the name wins. Otherwise the name's prefix selects one of
 * two group loaders, and the group id is the name with the prefix stripped. A null result means no
 * list of acceptable values applies.
 */
package cz.sollania.portaro.core.editor;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledValuesGroup;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class AcceptableValuesProviderLoaderDispatcher implements ByIdLoadable<AllValuesProvider<? extends LabeledIdentified<?>>, String> {

    /**
     * Iterated as a LinkedHashMap, so insertion order decides which provider answers when several
     * predicates accept the same name.
     */
    @NonNull
    private final LinkedHashMap<Predicate<String>, AllValuesProvider<? extends LabeledIdentified<?>>> datatypeToAllValuesProviderMap;

    @NonNull
    private final ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>, String>, Object> defValAcceptableValuesGroupLoader;

    @NonNull
    private final ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>, String>, Object> iniAcceptableValuesGroupLoader;

    @Override
    public AllValuesProvider<? extends LabeledIdentified<?>> getById(@NonNull String datatype) {
        // The Lombok check rejects a null name before this line; an empty name yields null.
        if (StringUtil.isNullOrEmpty(datatype)) {
            return null;
        }

        for (Map.Entry<Predicate<String>, AllValuesProvider<? extends LabeledIdentified<?>>> entry : this.datatypeToAllValuesProviderMap.entrySet()) {
            if (entry.getKey().test(datatype)) {
                return entry.getValue();
            }
        }

        if (datatype.startsWith("VAL")) { // konstanty
            // For example, "VAL12" loads group "12". The EDV prefix below is resolved through this
            // same loader.
            String groupId = datatype.substring("VAL".length());
            return this.defValAcceptableValuesGroupLoader.getById(groupId);
        }
        if (datatype.startsWith("EDV")) {
            String groupId = datatype.substring("EDV".length());
            return this.defValAcceptableValuesGroupLoader.getById(groupId);
        }
        if (datatype.startsWith("EXT")) {} // externí číselníky
        if (datatype.startsWith("INIVAL")) { // číselníky v INI souborech
            // The suffix must be an integer: "INIVAL7" loads INI group 7, while a non-numeric
            // suffix makes parseInt throw NumberFormatException.
            int iniGroupId = Integer.parseInt(datatype.substring("INIVAL".length()));
            return this.iniAcceptableValuesGroupLoader.getById(iniGroupId);
        }

        return null;
    }
}
