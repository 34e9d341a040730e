/*
 * Mutable builder that folds FieldSpec and FieldsSpec values into one set, keeping out any entry
 * that another entry covers, and then produces an immutable FieldsSpec through build. A null set
 * means all fields, and once it is reached every later add is ignored. Unlike FieldsSpec.addAll,
 * it merges two partial selections entry by entry through merge.
 */
package cz.sollania.portaro.record.detail.spec;

import java.util.HashSet;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;

@AllArgsConstructor
public class FieldsSpecAccumulator {
    private @Nullable HashSet<FieldSpec> set;

    public static FieldsSpecAccumulator ofEmpty() {
        return new FieldsSpecAccumulator(new HashSet<>());
    }

    private void setAll() {
        set = null;
    }

    private boolean forAll() {
        return set == null;
    }

    private HashSet<FieldSpec> existingSpecs() {
        return Objects.requireNonNull(set);
    }

    private boolean isEmpty() {
        return this.set != null && this.set.isEmpty();
    }

    /**
     * Does nothing for an empty entry or when the builder already holds all fields. An empty set
     * takes the entry directly; otherwise merge keeps the set minimal.
     */
    public void add(FieldSpec other) {
        if (other.isEmpty()) {
            return;
        }
        if (forAll()) {
            return;
        }
        if (isEmpty()) {
            set.add(other);
            return;
        }
        merge(existingSpecs(), other);
    }

    public void addAll(FieldsSpec other) {
        if (other.isEmpty()) {
            return;
        }
        if (forAll()) {
            return;
        }
        if (other.isForAll()) {
            setAll();
            return;
        }
        if (isEmpty()) {
            // Copies the entries so later merges do not write into the FieldsSpec's own set.
            set = new HashSet<>(other.existingSpecs());
            return;
        }
        for (FieldSpec otherSpec : other.existingSpecs()) {
            merge(existingSpecs(), otherSpec);
        }
    }

    public void addAll(FieldsSpecAccumulator other) {
        if (other.isEmpty()) {
            return;
        }
        if (forAll()) {
            return;
        }
        if (other.forAll()) {
            setAll();
            return;
        }
        if (isEmpty()) {
            // Takes the other accumulator's set itself, not a copy, so the two accumulators share
            // it afterwards.
            set = other.existingSpecs();
            return;
        }
        for (FieldSpec otherSpec : other.existingSpecs()) {
            merge(existingSpecs(), otherSpec);
        }
    }

    public FieldsSpec build() {
        if (forAll()) {
            return FieldsSpec.ofAll();
        }
        if (isEmpty()) {
            return FieldsSpec.ofEmpty();
        }
        return FieldsSpec.of(existingSpecs());
    }

    /**
     * Skips other when an existing entry already covers it; otherwise removes the entries it
     * covers and then adds it. Example: {A, B} plus C, where C covers A, gives {B, C}.
     */
    private static void merge(@NonNull HashSet<FieldSpec> fieldSpecs, FieldSpec other) {
        if (fieldSpecs.stream().anyMatch(existingSpec -> existingSpec.covers(other))) {
            return;
        }
        fieldSpecs.removeIf(other::covers);
        fieldSpecs.add(other);
    }
}
