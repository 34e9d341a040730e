/*
 * Flattens a domain collection into its entity, replacing category and department with their ids
 * and dropping the owner.
 */
package cz.sollania.portaro.record.collection.recordcollection;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class RecordCollectionToEntityConverter implements Converter<RecordCollection, RecordCollectionEntity> {

    @Override
    public RecordCollectionEntity convert(@NonNull RecordCollection source) {
        // Arguments follow the entity's field order, which Lombok's all-args constructor uses, so
        // reordering entity fields could silently swap values of the same type here.
        return new RecordCollectionEntity(
                source.getId(),
                source.getParentId(),
                source.getRecordCollectionCategory().getId(),
                source.getCreationEventId(),
                source.getLastUpdateEventId(),
                source.getName(),
                source.getDepartment().getId(),
                source.getOrder()
        );
    }
}
