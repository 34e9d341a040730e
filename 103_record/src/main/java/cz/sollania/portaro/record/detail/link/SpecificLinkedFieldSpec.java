package cz.sollania.portaro.record.detail.link;

import cz.sollania.portaro.record.detail.FieldTypeId;

import lombok.NonNull;

/**
 * The linked record has specific field type id.
 *
 * @param targetFieldTypeId of related specified field
 */
public record SpecificLinkedFieldSpec(@NonNull FieldTypeId targetFieldTypeId) implements LinkedFieldSpec {
    /**
     * Equality depends solely on the target field type id.
     */
    public boolean equals(Object o) {
        if (o instanceof SpecificLinkedFieldSpec that) {
            return targetFieldTypeId().equals(that.targetFieldTypeId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return targetFieldTypeId().hashCode();
    }

    @Override
    public String toString() {
        // Renders just the field type id, with no braces like the other specs.
        return targetFieldTypeId.toString();
    }
}
