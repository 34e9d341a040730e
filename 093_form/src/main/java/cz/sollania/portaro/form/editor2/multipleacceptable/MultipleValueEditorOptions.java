/*
 * Immutable settings for an editor that picks several values from a supplied set. The acceptable
 * values come from a required provider that JSON serialization skips and that is queried on each
 * getAcceptableValues call. The other settings are nullable and read through Optional getters, so
 * unset ones stay empty.
 */
package cz.sollania.portaro.form.editor2.multipleacceptable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.Value;
import lombok.With;

@Value
@With
public class MultipleValueEditorOptions<VALUE> implements ValueEditorOptions
{
    /**
     * Leaves every display setting null, so each Optional getter returns empty until a with-call
     * sets it.
     */
    public static <VALUE> MultipleValueEditorOptions<VALUE> getEmptyOptions(AllValuesProvider<VALUE> acceptableValuesProvider)
    {
        return new MultipleValueEditorOptions<>(acceptableValuesProvider, null, null, null, null, null);
    }

    @JsonIgnore
    @NonNull
    private final AllValuesProvider<VALUE> acceptableValuesProvider;

    Integer showFirstCount;
    Boolean reorderable;
    Boolean sortModel;
    Integer switchToInlineModeThreshold;
    Boolean emptyAsNull;

    public Optional<Integer> getShowFirstCount() {
        return Optional.ofNullable(showFirstCount);
    }

    public Optional<Boolean> getReorderable() {
        return Optional.ofNullable(reorderable);
    }

    public Optional<Boolean> getSortModel() {
        return Optional.ofNullable(sortModel);
    }

    public Optional<Integer> getSwitchToInlineModeThreshold() {
        return Optional.ofNullable(switchToInlineModeThreshold);
    }

    public Optional<Boolean> getEmptyAsNull()
    {
        return Optional.ofNullable(emptyAsNull);
    }

    /**
     * Calls the provider anew on every call, and nothing is cached here.
     */
    public List<VALUE> getAcceptableValues()
    {
        return acceptableValuesProvider.getAll();
    }
}
