/*
 * Holds record specs keyed by their matcher, at most one spec per matcher, with add, coverage and
 * difference operations that return new instances instead of changing this one. Specs that share a
 * matcher are joined with RecordSpec.union, either here or through RecordSpecsAccumulator, which
 * copies the map before merging. The public factories and add drop empty specs on the way in. The
 * shared empty instance and single-spec sets wrap maps from Map.of, which can't be modified.
 */
package cz.sollania.portaro.record.detail.spec;

import jakarta.validation.constraints.NotEmpty;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

public record RecordSpecSet(
        @NonNull  Map<
                @NonNull  RecordMatcher,
                @NonNull @NotEmpty  RecordSpec
                > specsMap
) implements Iterable<RecordSpec> {

    public static final RecordSpecSet EMPTY_UNMODIFIABLE = new RecordSpecSet(Map.of());

    /**
     * Duplicate matchers in the input are resolved by union: two fielded specs of one record with
     * fields a and b become one entry asking for both. The HashMap supplier makes the map
     * modifiable.
     */
    private static RecordSpecSet of(final @NonNull Collection<? extends RecordSpec> specs) {
        final Map<RecordMatcher, RecordSpec> map = specs.stream()
                .filter(recordSpec -> ! recordSpec.isEmpty())
                .collect(Collectors.toMap(
                        RecordSpec::recordMatcher,
                        item -> item,
                        RecordSpec::union,
                        HashMap::new
                ));
        return new RecordSpecSet(map);
    }

    public static RecordSpecSet ofCopyOf(final @NonNull Collection<? extends RecordSpec> specs) {
        return of(specs);
    }

    public static RecordSpecSet of(final @NonNull RecordSpec spec) {
        if (spec.isEmpty())
            return ofEmptyUnmodifiable();
        return ofGiven(
                Map.of( spec.recordMatcher(), spec )
        );
    }

    /**
     * Wraps the map without copying, so the caller hands the map over;
     * RecordSpecsAccumulator.buildRecordSpecSet relies on this.
     */
    static RecordSpecSet ofGiven(final @NonNull Map<RecordMatcher, @NotEmpty RecordSpec> specsMap) {
        return new RecordSpecSet(specsMap);
    }

    public static RecordSpecSet ofEmptyUnmodifiable() {
        return EMPTY_UNMODIFIABLE;
    }

    /**
     * Copies the values into a fresh HashSet, so changing the result leaves this set untouched.
     */
    public Set<RecordSpec> specs() {
        return new HashSet<>(specsMap.values());
    }

    /**
     * @return New instance. Unordered.
     */
    public RecordSpecSet addAll(final RecordSpecSet specs) {
        // If either side is empty, the other instance is returned as is. Otherwise the map is
        // copied into an accumulator, so this set stays unchanged.
        if (specs.isEmpty()) {
            return this;
        }

        if (isEmpty()) {
            return specs;
        }

        final var specsAcc = RecordSpecsAccumulator.ofCopyOf(specsMap);
        specsAcc.addAll(specs);
        return specsAcc.buildRecordSpecSet();
    }

    /**
     * @return New instance. Unordered.
     */
    public RecordSpecSet add(final RecordSpec spec) {
        if (spec.isEmpty())
            return this;

        if (isEmpty())
            return of(spec);

        final var specsAcc = RecordSpecsAccumulator.ofCopyOf(specsMap);
        specsAcc.add(spec);
        return specsAcc.buildRecordSpecSet();
    }

    public boolean isEmpty() {
        return specsMap.isEmpty();
    }

    public int size() {
        return specsMap.size();
    }

    public Stream<RecordSpec> stream() {
        return specsMap.values().stream();
    }

    @Override
    public @NonNull Iterator<RecordSpec> iterator() {
        return specsMap.values().iterator();
    }

    public boolean covers(final RecordSpecSet referentialSpecs) {
        if (referentialSpecs == this)
            return true;

        if (referentialSpecs.isEmpty())
            return true;

        if (isEmpty())
            return false;

        // Each referential spec needs a local spec under the same matcher that covers it. A local
        // whole-record spec covers a referential fielded spec of that record, but not the reverse.
        for (final var e : referentialSpecs.specsMap.entrySet()) {
            final RecordSpec local = specsMap.get(e.getKey());
            if (local == null || ! local.covers(e.getValue()))
                return false;
        }

        return true;
    }

    public boolean covers(final RecordSpec referentialSpec) {
        if (isEmpty())
            return false;

        final RecordSpec specWithSameMatcher = specsMap.get( referentialSpec.recordMatcher() );
        if (specWithSameMatcher == null) {
            return false;
        }
        return specWithSameMatcher.covers(referentialSpec);
    }

    /**
     * @return New instance. Unordered.
     */
    public RecordSpecSet minus(final RecordSpecSet referentialSpec) {
        if (this == referentialSpec)
            return ofEmptyUnmodifiable();

        if (isEmpty())
            return this;

        if (referentialSpec.isEmpty())
            return this;

        // An entry is dropped only if the referential set holds a spec of the same matcher that
        // covers it entirely; partly covered entries stay whole.
        final Map<RecordMatcher, RecordSpec> result = new HashMap<>( this.specsMap.size() );
        for (final var entry : specsMap.entrySet()) {
            final RecordSpec refSpec = referentialSpec.specsMap.get( entry.getKey() );
            if (refSpec == null || ! refSpec.covers( entry.getValue() ))
                result.put(entry.getKey(), entry.getValue());
        }

        // Returning this when nothing was removed, and the shared empty instance when everything
        // was, avoids allocating a new set in both cases.
        if (result.size() == specsMap.size()) {
            return this;
        }
        else if (result.isEmpty()) {
            return ofEmptyUnmodifiable();
        }
        return new RecordSpecSet(result);
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || (o instanceof RecordSpecSet that && specsMap.equals(that.specsMap));
    }

    @Override
    public int hashCode() {
        return specsMap.hashCode();
    }

    @Override
    public String toString() {
        return toString(10);
    }

    public String toString(final int limit) {
        if (isEmpty())
            return "RecordSpecs[EMPTY]";

        final int size = specsMap.size();
        if (size <= 1)
            return "RecordSpecs[" + specsMap.values().iterator().next() + "]";

        // Sorting by matcher keeps the output stable despite the HashMap. With 12 specs and limit
        // 10, ten are printed, followed by ", ...".
        return "RecordSpecs["
                + stream().sorted(RecordSpec.COMPARATOR)
                .limit(limit)
                .map(Object::toString)
                .collect(Collectors.joining(","))
                + (size > limit ? ", ..." : "")
                + "]";
    }
}
