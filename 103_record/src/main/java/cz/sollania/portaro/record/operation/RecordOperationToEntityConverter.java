/*
 * Flattens a RecordOperation into its storage entity by replacing each referenced object with its
 * id. The fond id is read from the operation's record, so that record must carry its fond.
 */
package cz.sollania.portaro.record.operation;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class RecordOperationToEntityConverter implements Converter<RecordOperation, RecordOperationEntity> {

    @Override
    public RecordOperationEntity convert(@NonNull final RecordOperation ro) {
        // Arguments follow the entity constructor's order, so the record id and fond id come from
        // the same record, with the event id between them.
        return new RecordOperationEntity(
                ro.getId(),
                ro.getRecord().getId(),
                ro.getEventId(),
                ro.getRecord().getFond().getId(),
                ro.getDepartment().getId(),
                ro.getUser().getId(),
                ro.getRecordOperationType().getId(),
                ro.getDate()
        );
    }

}
