/*
 * Copies a source entity field by field into a RecordHoldingSource, resolving its numeric type id
 * through RecordHoldingSourceType.CODEBOOK.
 */
package cz.sollania.portaro.record.holding;

import org.springframework.core.convert.converter.Converter;

public class EntityToRecordHoldingSourceConverter implements Converter<RecordHoldingSourceEntity, RecordHoldingSource> {

    @Override
    public RecordHoldingSource convert(final RecordHoldingSourceEntity entity) {
        return new RecordHoldingSource(
            entity.getId(),
            entity.getRecordHoldingId(),
            RecordHoldingSourceType.CODEBOOK.getById(entity.getTypeId()),
            entity.getCreationEventId());
    }
}
