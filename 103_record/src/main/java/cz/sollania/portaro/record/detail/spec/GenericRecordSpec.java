/*
 * Pairs a record matcher with a field selection as a plain FieldedRecordSpec, passing field
 * queries on to the FieldsSpec.
 */
package cz.sollania.portaro.record.detail.spec;

import java.util.Set;

import lombok.NonNull;
import lombok.With;

@With
public record GenericRecordSpec(@NonNull RecordMatcher recordMatcher, @NonNull FieldsSpec fieldsSpec) implements FieldedRecordSpec {

    @Override
    @NonNull
    public Set<FieldSpec> existingFields() {
        // Throws IllegalStateException through FieldsSpec.existingSpecs when the spec selects all
        // fields.
        return this.fieldsSpec.existingSpecs();
    }

    @Override
    public boolean isEmpty() {
        return this.fieldsSpec.isEmpty();
    }

    public boolean equals(Object o) {
        // Equal to any FieldedRecordSpec with an equal matcher and fields spec, so it can equal a
        // RecordFieldId that describes the same single field.
        return this == o || o instanceof FieldedRecordSpec that && (this.recordMatcher.equals(that.recordMatcher()) && this.fieldsSpec.equals(that.fieldsSpec()));
    }

    public int hashCode() {
        int result = this.recordMatcher.hashCode();
        result = 31 * result + this.fieldsSpec.hashCode();
        return result;
    }

    public String toString() {
        return this.recordMatcher + ":" + this.fieldsSpec;
    }
}
