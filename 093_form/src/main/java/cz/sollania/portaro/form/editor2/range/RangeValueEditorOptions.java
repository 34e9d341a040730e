/*
 * Immutable option set for the range editor: flags for mapping extremes or empty input to null,
 * the bounds, a step and pit points. All fields are nullable and read through Optional getters.
 * getEmptyOptions yields an all-null instance that callers extend with Lombok with-methods, each
 * returning a new copy.
 */
package cz.sollania.portaro.form.editor2.range;

import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.With;

@Data
@With
@AllArgsConstructor
public final class RangeValueEditorOptions implements ValueEditorOptions {
    private final Boolean extremesAsNull;
    private final Boolean emptyAsNull;
    private final Integer min;
    private final Integer max;
    private final Integer step;
    private final List<Integer> pitPoints;

    /**
     * Starting point for both RangeValueEditor.withExtremes and the resolver, which set only the
     * fields they need.
     */
    public static RangeValueEditorOptions getEmptyOptions() {
        return new RangeValueEditorOptions(
                            null,
                            null,
                            null,
                            null,
                            null,
                            null);
    }

    public Optional<Boolean> getExtremesAsNull() {
        return Optional.ofNullable(extremesAsNull);
    }

    public Optional<Boolean> getEmptyAsNull() {
        return Optional.ofNullable(emptyAsNull);
    }

    public Optional<Integer> getMin() {
        return Optional.ofNullable(min);
    }

    public Optional<Integer> getMax() {
        return Optional.ofNullable(max);
    }

    public Optional<Integer> getStep() {
        return Optional.ofNullable(step);
    }

    public Optional<List<Integer>> getPitPoints() {
        return Optional.ofNullable(pitPoints);
    }
}
