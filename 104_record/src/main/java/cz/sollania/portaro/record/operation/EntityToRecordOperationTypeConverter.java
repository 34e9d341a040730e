/*
 * Turns a record operation type entity into a RecordOperationType built from its id and label. The
 * constructor enables withTrimLabel on the base converter before any conversion runs.
 */
package cz.sollania.portaro.record.operation;

import cz.sollania.portaro.database.DtoToLabeledObjectConverter;

public class EntityToRecordOperationTypeConverter extends DtoToLabeledObjectConverter<RecordOperationTypeEntity, RecordOperationType, Integer> {

    public EntityToRecordOperationTypeConverter() {
        withTrimLabel();
    }

    @Override
    protected RecordOperationType create(Integer id, String label, RecordOperationTypeEntity source) {
        return new RecordOperationType(id, label);
    }
}
