/*
 * Reduces a list of record operation entities to their record ids by mapping each entity through
 * getRecordId with ListUtil.convert, without loading the records themselves.
 */
package cz.sollania.portaro.record.operation;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;
import java.util.UUID;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@NoArgsConstructor
public class EntitiesToRecordOperationRecordIdsConverter implements Converter<List<RecordOperationEntity>, List<? extends UUID>> {

    @Override
    public List<UUID> convert(@NonNull List<RecordOperationEntity> entities) {
        return ListUtil.convert(entities, RecordOperationEntity::getRecordId);
    }
}
