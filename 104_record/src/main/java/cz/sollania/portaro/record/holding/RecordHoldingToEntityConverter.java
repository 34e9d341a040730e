/*
 * Maps a RecordHolding to its RecordHoldingEntity by copying the id, record id and event ids and
 * reducing the department to its id; Lombok's @NonNull rejects a null holding.
 */
package cz.sollania.portaro.record.holding;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class RecordHoldingToEntityConverter implements Converter<RecordHolding, RecordHoldingEntity> {

    @Override
    public RecordHoldingEntity convert(@NonNull RecordHolding recordHolding) {
        return new RecordHoldingEntity(
                recordHolding.getId(),
                recordHolding.getRecordId(),
                recordHolding.getDepartment().getId(),
                recordHolding.getCreationEventId(),
                recordHolding.getDiscardionEventId(),
                recordHolding.getDeletionEventId()
        );
    }
}
