/*
 * Record spec that also carries field specs, with subtraction done first on whole specs and then
 * on their fields. The same instance, or a full cover by other, yields an empty fielded spec for
 * the same record matcher. A different matcher or an empty side leaves this unchanged. Otherwise
 * the other spec's fields are subtracted from this spec's fields.
 */
package cz.sollania.portaro.record.detail.spec;

import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

public sealed interface FieldedRecordSpec extends RecordSpec permits GenericRecordSpec, RecordFieldId {
    /**
     * Fields spec in this RecordSpec. Field spec must not be null, empty instead.
     */
    @NonNull Set<FieldSpec> existingFields();

    /**
     * The cheap checks run before covers(), so specs for different record matchers are never
     * compared field by field.
     */
    default FieldedRecordSpec minus(@NonNull FieldedRecordSpec other) {
        if (this == other) {
            return RecordSpec.ofEmptyFielded(recordMatcher());
        }

        if (!isOfSameRecordMatcher(other)) {
            return this;
        }

        if (other.isEmpty()) {
            return this;
        }

        if (isEmpty()) {
            return this;
        }

        if (other.covers(this)) {
            return RecordSpec.ofEmptyFielded(recordMatcher());
        }

        return minus(other.fieldsSpec());
    }

    default FieldedRecordSpec minus(@NonNull FieldsSpec other) {
        if (other.isEmpty()) {
            return this;
        }

        if (isEmpty()) {
            return this;
        }

        FieldsSpec fieldsResult = this.fieldsSpec().minus(other);
        // Reference check: when the fields subtraction hands back the same FieldsSpec instance,
        // this spec is returned as it is instead of being rebuilt through withFieldsSpec.
        if (fieldsResult == this.fieldsSpec()) {
            return this;
        }
        return this.withFieldsSpec(fieldsResult);
    }
}
