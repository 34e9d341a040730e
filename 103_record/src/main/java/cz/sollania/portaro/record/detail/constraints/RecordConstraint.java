/*
 * Entry point for fluent constraint definitions. searchedRecord() returns a stateless builder. Its
 * methods start a reference builder for a target or origin reference in a field type, or a
 * field-value builder for a field type.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.record.detail.FieldTypeId;

import lombok.NonNull;

public interface RecordConstraint {

    static RecordConstraintBuilder searchedRecord() {
        return new RecordConstraintBuilder();
    }

    /**
     * Has no components, so all instances are equal and hold no state; BuilderRef.where creates a
     * new one on each call.
     */
    record RecordConstraintBuilder() {
        public RecordReferenceConstraint.RefBaseBuilder targetRefIn(@NonNull FieldTypeId fieldTypeIdWhereTargetRecordShouldBe) {
            return RecordReferenceConstraint.target(fieldTypeIdWhereTargetRecordShouldBe);
        }
        public RecordReferenceConstraint.RefBaseBuilder originRefIn(@NonNull FieldTypeId fieldTypeIdWhereOriginOfRecordShouldBe) {
            return RecordReferenceConstraint.origin(fieldTypeIdWhereOriginOfRecordShouldBe);
        }
        /**
         * Creates the same Builder type as valueIn for the given field type.
         */
        public RecordHasFieldValue.Builder rangeValueIn(@NonNull FieldTypeId fieldTypeId) {
            return new RecordHasFieldValue.Builder(fieldTypeId);
        }
        public RecordHasFieldValue.Builder valueIn(@NonNull FieldTypeId fieldTypeId) {
            return new RecordHasFieldValue.Builder(fieldTypeId);
        }
    }
}
