/*
 * Describes a scope of record fields by any mix of field type, field id and fieldgroup id, where
 * an absent part leaves that dimension open. covers() decides containment one dimension at a time.
 * When the other spec names only a field id, covers() derives a field type or fieldgroup from that
 * id. minus() builds on covers() and can only remove an equal, covering or non-covered spec. The
 * comparator gives a stable order over these specs.
 */
package cz.sollania.portaro.record.detail.spec;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Comparator;
import java.util.Objects;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record FieldSpec(@Nullable FieldTypeId fieldTypeId, @Nullable FieldId fieldId, @Nullable FieldgroupId fieldgroupId) {

    /**
     * Orders by field type, then field id, then fieldgroup, with a missing part before any present
     * one at each level. A spec with only a field id therefore sorts before ofFieldType(T).
     */
    public static final Comparator<FieldSpec> NUMERICALLY_COMPATIBLE_SORTER =
        Comparator
            .comparing(FieldSpec::fieldTypeId, Comparator.nullsFirst(FieldTypeId.NUMERICALLY_COMPATIBLE_SORTER))
            .thenComparing(FieldSpec::fieldId, Comparator.nullsFirst(FieldId.NUMERICALLY_COMPATIBLE_SORTER))
            .thenComparing(FieldSpec::fieldgroupId, Comparator.nullsFirst(FieldgroupId.NUMERICALLY_COMPATIBLE_SORTER));

    public static FieldSpec ofField(@NonNull FieldId fieldId) {
        return new FieldSpec(null, fieldId, null);
    }

    /**
     * A root fieldgroup becomes a plain field-type spec, so ofFieldgroup(FieldgroupId.ofRoot(T))
     * equals ofFieldType(T) and covers() sees only one form for both.
     */
    public static FieldSpec ofFieldgroup(@NonNull FieldgroupId fieldgroupId) {
        if (fieldgroupId.isRoot()) {
            return ofFieldType(fieldgroupId.fieldTypeId());
        } else {
            return new FieldSpec(null, null, fieldgroupId);
        }
    }

    public static FieldSpec ofFieldType(@NonNull FieldTypeId fieldTypeId) {
        return new FieldSpec(fieldTypeId, null, null);
    }

    /**
     * Returns null when nothing remains, because the specs are equal or other covers this. Returns
     * this unchanged when this does not cover other. Only the remaining case, where this strictly
     * covers other, throws.
     */
    @Nullable
    public FieldSpec minus(@NonNull FieldSpec other) {
        if (this.equals(other)) {
            return null;
        }
        if (other.covers(this)) {
            return null;
        }
        if (!this.covers(other)) {
            return this;
        }

        // Example: ofFieldType(T).minus(ofField(F)) with F of type T ends here, because "all of T
        // except F" cannot be expressed as one spec.
        throw new IllegalArgumentException("Subseting of RecordFieldSpec is not supported");
    }

    private boolean matchesFieldType(@NonNull FieldTypeId fieldTypeId) {
        if (!isFieldTypeSpecified()) {
            return true; //Nespecifikovaný scope pouští vždycky
        }
        return this.fieldTypeId.equals(fieldTypeId);
    }

    private boolean matchesFieldId(@NonNull FieldId fieldId) {
        if (!isFieldIdSpecified()) {
            return true; //Nespecifikovaný scope pouští vždycky
        }
        return existingFieldId().equals(fieldId);
    }

    private boolean matchesFieldgroupId(@NonNull FieldgroupId fieldgroupId) {
        if (!isFieldgroupIdSpecified()) {
            return true; //Nespecifikovaný scope pouští vždycky
        }
        return existingFieldgroupId().equals(fieldgroupId);
    }

    /**
     * Example: ofFieldType(T) covers ofField(F) when F's type is T. The type is derived from F,
     * and this has no field id or fieldgroup, so all three checks pass. The reverse fails in
     * coversFieldId, because other names no field id but this does.
     */
    public boolean covers(@NonNull FieldSpec other) {
        if (this.equals(other)) {
            return true;
        }
        //Pokud other je "menší nebo rovná" fieldType
        if (coversFieldType(other)) {
            if (coversFieldId(other)) {
                if (coversFieldgroupId(other)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When other has no field type, a type-less this covers it. Otherwise a field type can only be
     * derived from other's field id, and when other has neither, the answer is false.
     */
    private boolean coversFieldType(@NonNull FieldSpec other) {
        if (!other.isFieldTypeSpecified()) {
            if (!isFieldTypeSpecified()) {
                return true;
            }

            if (other.isFieldIdSpecified()) {
                FieldTypeId fieldTypeOfOther = other.existingFieldId().toFieldTypeId(); // field type derived from the field id
                return this.matchesFieldType(fieldTypeOfOther);
            }
            return false;
        }

        return this.matchesFieldType(other.existingFieldType());
    }

    /**
     * Unlike the other two dimensions, nothing is derived here: a spec without a field id is
     * covered only by a spec that also lacks one.
     */
    private boolean coversFieldId(@NonNull FieldSpec other) {
        if (!other.isFieldIdSpecified()) {
            return !isFieldIdSpecified();
        }

        return this.matchesFieldId(other.existingFieldId());
    }

    /**
     * Same scheme as coversFieldType, deriving the fieldgroup from other's field id when other
     * names none.
     */
    private boolean coversFieldgroupId(@NonNull FieldSpec other) {
        if (!other.isFieldgroupIdSpecified()) {
            if (!isFieldgroupIdSpecified()) {
                return true;
            }

            if (other.isFieldIdSpecified()) {
                FieldgroupId fieldgroupOfOther = other.existingFieldId().toFieldgroupId(); // fieldgroup derived from the field id
                return this.matchesFieldgroupId(fieldgroupOfOther);
            }
            return false;
        }

        return this.matchesFieldgroupId(other.existingFieldgroupId());
    }

    /**
     * Always false for a single field spec.
     */
    public boolean isEmpty() {
        return false;
    }

    public boolean isFieldTypeSpecified() {
        return this.fieldTypeId != null;
    }

    public boolean isFieldIdSpecified() {
        return this.fieldId != null;
    }

    public boolean isFieldgroupIdSpecified() {
        return this.fieldgroupId != null;
    }

    /**
     * This and the two methods below throw NullPointerException with a message when the part is
     * absent, so check the matching isSpecified method first.
     */
    @NonNull
    public FieldTypeId existingFieldType() {
        return Objects.requireNonNull(this.fieldTypeId, "fieldTypeId is not specified in recordFieldSpec");
    }

    @NonNull
    public FieldId existingFieldId() {
        return Objects.requireNonNull(this.fieldId, "fieldId is not specified in recordFieldSpec");
    }

    @NonNull
    public FieldgroupId existingFieldgroupId() {
        return Objects.requireNonNull(this.fieldgroupId, "fieldgroupId is not specified in recordFieldSpec");
    }


    /**
     * Value equality over all three parts, consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof FieldSpec fieldSpec && (
                   Objects.equals(fieldId, fieldSpec.fieldId)
                && Objects.equals(fieldTypeId, fieldSpec.fieldTypeId)
                && Objects.equals(fieldgroupId, fieldSpec.fieldgroupId)
        );
    }

    @Override
    public int hashCode() {
        int result = Objects.hashCode(fieldTypeId);
        result = 31 * result + Objects.hashCode(fieldId);
        result = 31 * result + Objects.hashCode(fieldgroupId);
        return result;
    }

    @Override
    public String toString() {
        return StringUtil.joinSkippingBlanksAndNullsPrefSuf(",", "[", "]",
                fieldTypeId,
                fieldId,
                fieldgroupId
        );
    }
}
