/*
 * Supplies one labeled value that is looked up lazily. Nothing is resolved at construction; each
 * get() loads the group by its id and then picks the value by name from that group, so both
 * lookups run on every call.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.LabeledValuesGroup;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AcceptableValueProvider implements Provider<LabeledIdentified<String>> {

    @NonNull
    private final ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>>, String> defValAcceptableValuesGroupLoader;
    @NonNull
    private final String groupId;
    @NonNull
    private final String valueName;

    public static AcceptableValueProvider of(ByIdLoadable<LabeledValuesGroup<LabeledIdentified<String>>, String> defValAcceptableValuesGroupLoader, String groupId, String valueName) {
        return new AcceptableValueProvider(defValAcceptableValuesGroupLoader, groupId, valueName);
    }

    @Override
    public LabeledIdentified<String> get() {
        // This is a two-step lookup. What happens when the group or the value is missing is
        // decided by the loader and by the group's own getById.
        return defValAcceptableValuesGroupLoader.getById(groupId).getById(valueName);
    }

    @Override
    public String toString() {
        // For example, group x and value y print as acceptableValueProvider(x|y).
        return "acceptableValueProvider(" + groupId + "|" + valueName + ")";
    }
}
