/*
 * Describes a selection of record fields as an immutable value, where a null set means all fields,
 * an empty set means none, and otherwise a set of FieldSpec entries. The factories turn empty
 * input into the shared empty instance. The set operations (covers, add, addAll, minus) leave the
 * per-entry decisions to FieldSpec.covers and FieldSpec.minus. Callers must check isForAll before
 * calling existingSpecs or existingStream, because both throw IllegalStateException on the
 * all-fields value. Equality and hashing look only at the wrapped set.
 */
package cz.sollania.portaro.record.detail.spec;

import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.val;

import org.jspecify.annotations.Nullable;
import org.springframework.util.Assert;

public record FieldsSpec(@Nullable Set<FieldSpec> specs) {

    /**
     * Shared empty instance, equal to any other instance that holds an empty set.
     */
    private static final FieldsSpec EMPTY = new FieldsSpec(Set.of());

    /**
     * A null set marks the all-fields value; isForAll, isEmpty and toString all test for it.
     */
    private static final FieldsSpec ALL = new FieldsSpec(null);

    public static FieldsSpec ofAll() {
        return ALL;
    }

    public static FieldsSpec ofEmpty() {
        return EMPTY;
    }

    /**
     * An empty set returns the shared EMPTY instance; a non-empty set is wrapped as given.
     */
    public static FieldsSpec of(@NonNull Set<FieldSpec> specs) {
        if (specs.isEmpty()) {
            return ofEmpty();
        }
        return new FieldsSpec(specs);
    }

    public static FieldsSpec of(@NonNull FieldSpec... specs) {
        if (specs.length == 0) {
            return ofEmpty();
        }
        return new FieldsSpec(new HashSet<>(List.of(specs)));
    }

    public static FieldsSpec of(@NonNull FieldSpec spec) {
        return new FieldsSpec(Set.of(spec));
    }

    public static FieldsSpec ofFieldType(@NonNull FieldTypeId fieldTypeId) {
        return FieldsSpec.of(FieldSpec.ofFieldType(fieldTypeId));
    }

    public static FieldsSpec ofField(@NonNull FieldId fieldId) {
        return FieldsSpec.of(FieldSpec.ofField(fieldId));
    }

    /**
     * True when each entry of the other spec is covered by at least one entry here. All-fields
     * covers anything, including another all-fields, and nothing else covers all-fields. An empty
     * other spec is always covered, because the loop has no entry that can fail.
     */
    public boolean covers(@NonNull FieldsSpec otherFieldsSpec) {
        if (isForAll()) {
            return true;
        }
        if (otherFieldsSpec.isForAll()) {
            return false;
        }
        for (FieldSpec otherSpecField : otherFieldsSpec.existingSpecs()) {
            if (existingStream().noneMatch(thisSpecField -> thisSpecField.covers(otherSpecField))) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    public Stream<FieldSpec> existingStream() {
        return existingSpecs().stream();
    }

    @NonNull
    public Set<FieldSpec> existingSpecs() {
        Assert.state(!isForAll(), "Cannot call existingSpecs() on *");
        return this.specs;
    }

    public boolean isForAll() {
        return this.specs == null;
    }

    /**
     * Returns a spec that includes other and drops the entries it covers. Example: {A} plus B,
     * where B covers A, gives {B}; if A covers B, this is returned unchanged. Adding to all-fields
     * returns it as is, because covers is true there.
     */
    public FieldsSpec add(FieldSpec other) {
        if (this.isEmpty()) {
            return of(other);
        }
        if (this.covers(of(other))) {
            return this;
        }
        val res = new HashSet<FieldSpec>(this.existingSpecs());
        res.removeIf(other::covers);
        res.add(other);
        return of(res);
    }

    /**
     * The checks run in order: an empty argument leaves this, an empty this yields the argument, a
     * covering this wins, and an all-fields argument replaces this. When both sides are
     * all-fields, the covers check returns this first.
     */
    public FieldsSpec addAll(FieldsSpec other) {
        if (other.isEmpty()) {
            return this;
        }
        if (this.isEmpty()) {
            return other;
        }
        if (this.covers(other)) {
            return this;
        }
        if (other.isForAll()) {
            return other;
        }
        throw new UnsupportedOperationException("Not yet implemented - must implement merging particular specs");
    }

    public FieldsSpec addAll(Set<FieldSpec> others) {
        return this.addAll(of(others));
    }

    public boolean isEmpty() {
        return this.specs != null && this.specs.isEmpty();
    }

    /**
     * Subtracts each entry of other from the running result in turn. Subtracting all-fields leaves
     * nothing, and subtracting an empty spec returns this. When other is partial, this must not be
     * all-fields, since the private minus reads existingSpecs.
     */
    public FieldsSpec minus(@NonNull FieldsSpec other) {
        if (other.isForAll()) {
            return ofEmpty();
        }
        if (other.isEmpty()) {
            return this;
        }
        FieldsSpec res = this;
        for (FieldSpec otherFieldSpec : other.existingSpecs()) {
            res = res.minus(otherFieldSpec);
        }
        return res;
    }

    /**
     * Applies FieldSpec.minus to each entry here. A null result means that entry is removed
     * entirely, so subtracting everything ends in the shared empty instance through of.
     */
    private FieldsSpec minus(@NonNull FieldSpec other) {
        if (isEmpty()) {
            return this;
        }
        val result = new HashSet<FieldSpec>(this.existingSpecs().size());
        for (FieldSpec thisSpec : this.existingSpecs()) {
            val fieldSpecResult = thisSpec.minus(other);
            if (fieldSpecResult != null) {
                result.add(fieldSpecResult);
            }
        }
        return FieldsSpec.of(result);
    }

    public boolean equals(Object o) {
        if (o instanceof FieldsSpec that) {
            return Objects.equals(this.specs(), that.specs());
        } else {
            return false;
        }
    }

    public int hashCode() {
        return Objects.hashCode(this.specs);
    }

    /**
     * Renders "*" for all fields, "NONE" for empty, a bare entry for a single spec, and a
     * bracketed comma list otherwise. Entries are sorted so the text does not depend on set order,
     * so two entries give "[a,b]".
     */
    public String toString() {
        if (this.isForAll()) {
            return "*";
        }
        if (this.isEmpty()) {
            return "NONE";
        }
        String prefix = "";
        String suffix = "";
        if (this.specs.size() > 1) {
            prefix = "[";
            suffix = "]";
        }
        return existingStream().sorted(FieldSpec.NUMERICALLY_COMPATIBLE_SORTER).map(FieldSpec::toString).collect(Collectors.joining(",", prefix, suffix));
    }
}
