/*
 * Turns a domain item into its row and keeps only the record's id; the arguments follow the
 * entity's field order, with primary before order.
 */
package cz.sollania.portaro.record.collection.recordcollectionitem;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class RecordCollectionItemToEntityConverter implements Converter<RecordCollectionItem, RecordCollectionItemEntity> {

    @Override
    public RecordCollectionItemEntity convert(@NonNull RecordCollectionItem source) {
        return new RecordCollectionItemEntity(source.getId(), source.getRecordCollectionId(), source.getRecord().getId(), source.isPrimary(), source.getOrder());
    }
}
