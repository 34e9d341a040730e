/*
 * Mutable builder behind RecordSpecSet's add methods and the package collectors, holding at most
 * one spec per matcher. It starts on an immutable empty map and swaps in a fresh HashMap on the
 * first non-empty input, so source maps are never written to. Later specs with a known matcher are
 * joined through RecordSpec.union. buildRecordSpecSet hands its map over without a copy, so
 * feeding the accumulator after building would change the built set too.
 */
package cz.sollania.portaro.record.detail.spec;

import jakarta.validation.constraints.NotEmpty;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static lombok.AccessLevel.PRIVATE;

@RequiredArgsConstructor(access = PRIVATE)
public class RecordSpecsAccumulator {

    private @NonNull Map<RecordMatcher, RecordSpec> map;

    public static RecordSpecsAccumulator ofEmpty() {
        // Map.of() is unmodifiable, so add, addAll and combine check isEmpty first and switch maps
        // instead of writing to it.
        return new RecordSpecsAccumulator( Map.of() );
    }

    public static RecordSpecsAccumulator ofCopyOf(final Map<RecordMatcher, RecordSpec> map) {
        if (map.isEmpty())
            return ofEmpty();

        return new RecordSpecsAccumulator( new HashMap<>(map) );
    }

    public static RecordSpecsAccumulator ofCopyOf(final RecordSpecSet specSet) {
        if (specSet.isEmpty())
            return ofEmpty();

        return ofCopyOf( specSet.specsMap() );
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public RecordSpecSet buildRecordSpecSet() {
        if (isEmpty())
            return RecordSpecSet.ofEmptyUnmodifiable();
        return RecordSpecSet.ofGiven(map);
    }

    public void addAll(final RecordSpecSet otherRecordSpecSet) {
        if (otherRecordSpecSet.isEmpty())
            return;

        if (isEmpty()) {
            switchToModifiable( otherRecordSpecSet.specsMap() );
            return;
        }

        // Iterates a copy of the other set's values, merging each by matcher.
        for (final var otherRecordSpec : otherRecordSpecSet.specs()) {
            merge( otherRecordSpec );
        }
    }

    public void add(final RecordSpec otherRecordSpec) {
        if (otherRecordSpec.isEmpty())
            return;

        if (isEmpty()) {
            switchToModifiable( otherRecordSpec.recordMatcher(), otherRecordSpec );
            return;
        }

        merge( otherRecordSpec );
    }

    public RecordSpecsAccumulator combine(final RecordSpecsAccumulator accumulator2) {
        // When either side is empty, the other accumulator itself is returned, so the result may
        // be accumulator2 rather than this; only the returned value holds the merge.
        if (isEmpty())
            return accumulator2;

        if (accumulator2.isEmpty())
            return this;

        for (final RecordSpec otherSpec : accumulator2.map.values()) {
            merge( otherSpec );
        }
        return this;
    }



    private void switchToModifiable(final RecordMatcher key,  final @NotEmpty RecordSpec value) {
        this.map = new HashMap<>();
        this.map.put(key, value);
    }

    private void switchToModifiable(final Map<RecordMatcher, @NotEmpty RecordSpec> withMap) {
        this.map = new HashMap<>(withMap);
    }

    private void merge(final RecordSpec otherRecordSpec) {
        // A spec with a new matcher is stored as is. One with a known matcher replaces the stored
        // spec with the union of both.
        this.map.merge(otherRecordSpec.recordMatcher(), otherRecordSpec, RecordSpec::union);
    }

    @Override
    public String toString() {
        return "RecordSpecsAcc{" +
                map +
                '}';
    }
}
