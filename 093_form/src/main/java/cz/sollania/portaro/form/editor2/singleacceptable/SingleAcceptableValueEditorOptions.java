/*
 * Holds the options of a single-acceptable editor: a required provider of the values to choose
 * from plus three nullable settings. Null means unset, and each of those getters turns it into
 * Optional.empty instead of exposing null. Instances are immutable, and the withX methods
 * generated by Lombok return copies.
 */
package cz.sollania.portaro.form.editor2.singleacceptable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.With;

@Value
@AllArgsConstructor
@With
public class SingleAcceptableValueEditorOptions<VALUE> implements ValueEditorOptions{

    public static <VALUE> SingleAcceptableValueEditorOptions<VALUE> getEmptyOptions(AllValuesProvider<VALUE> acceptableValuesProvider) {
        // Only the provider is set; modelAsArray, switchToInlineModeThreshold and allowSelectNull
        // all start as null.
        return new SingleAcceptableValueEditorOptions<>(acceptableValuesProvider, null, null, null);
    }

    /**
     * Kept out of JSON; the values are reached through getAcceptableValues instead.
     */
    @JsonIgnore
    @NonNull
    AllValuesProvider<VALUE> acceptableValuesProvider;

    Boolean modelAsArray;
    Integer switchToInlineModeThreshold;

    /**
     * Flag, který umožňuje ve zobrazeném drop-down/radio group menu
     * vybrat i prázdnou hodnotu.
     */
    Boolean allowSelectNull;

    public Optional<Boolean> getModelAsArray() {
        return Optional.ofNullable(modelAsArray);
    }

    public Optional<Integer> getSwitchToInlineModeThreshold() {
        return Optional.ofNullable(switchToInlineModeThreshold);
    }

    public Optional<Boolean> getAllowSelectNull() {
        return Optional.ofNullable(allowSelectNull);
    }

    public List<VALUE> getAcceptableValues() {
        // Calls the provider on every invocation without caching, so callers such as getVisible
        // see its current values.
        return acceptableValuesProvider.getAll();
    }
}
