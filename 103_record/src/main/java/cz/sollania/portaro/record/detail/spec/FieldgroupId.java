/*
 * Identifies a group of fields of one field type, either at record root with no parent field or
 * nested under a parent field. Root ids are those with a null parentFieldId, and
 * existingParentFieldId refuses them. The comparator, equality, hash and text form all treat the
 * parent as optional.
 */
package cz.sollania.portaro.record.detail.spec;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Comparator;
import java.util.Objects;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.util.Assert;

public record FieldgroupId(@Nullable FieldId parentFieldId, @NonNull FieldTypeId fieldTypeId) {
    /**
     * Compares the parent field first, with root groups (null parent) ahead of nested ones, then
     * the field type.
     */
    public static Comparator<FieldgroupId> NUMERICALLY_COMPATIBLE_SORTER = Comparator
            .comparing(FieldgroupId::parentFieldId, Comparator.nullsFirst(FieldId.NUMERICALLY_COMPATIBLE_SORTER))
            .thenComparing(FieldgroupId::fieldTypeId, FieldTypeId.NUMERICALLY_COMPATIBLE_SORTER);

    public static FieldgroupId ofRoot(@NonNull FieldTypeId fieldTypeId) {
        return new FieldgroupId(null, fieldTypeId);
    }

    public static FieldgroupId ofSub(@NonNull FieldId parentFieldId, @NonNull FieldTypeId fieldTypeId) {
        return new FieldgroupId(parentFieldId, fieldTypeId);
    }

    /**
     * JsonIgnore keeps these derived flags out of Jackson's serialized form.
     */
    @JsonIgnore
    public boolean hasParentFieldId() {
        return !isRoot();
    }

    @JsonIgnore
    public boolean isRoot() {
        return parentFieldId == null;
    }

    @NonNull
    public FieldId existingParentFieldId() {
        // Throws IllegalStateException for a root group, so call hasParentFieldId first.
        Assert.state(hasParentFieldId(), () -> "Cannot get parent field id from root record id (this is %s)".formatted(this));
        return Objects.requireNonNull(parentFieldId);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FieldgroupId)) {
            return false;
        }
        FieldgroupId that = (FieldgroupId) o;
        // parentFieldId may be null, so Objects.equals is used for it, while the non-null
        // fieldTypeId is compared directly.
        return Objects.equals(parentFieldId(), that.parentFieldId()) && fieldTypeId().equals(that.fieldTypeId());
    }

    @Override
    public int hashCode() {
        int result = Objects.hashCode(parentFieldId());
        result = 31 * result + fieldTypeId().hashCode();
        return result;
    }

    @Override
    public String toString() {
        // A nested group prints its parent field id's text, a dot, then the type code; a root
        // group prints only the type code.
        return (parentFieldId == null ? "" : parentFieldId.toString() + ".") + fieldTypeId.getCode();
    }
}
