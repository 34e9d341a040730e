/*
 * Turns item rows into domain items, replacing each stored record id with the loaded record.
 */
package cz.sollania.portaro.record.collection.recordcollectionitem;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Loads the records of all items at once. Items whose record was not found are left out.
 */
@RequiredArgsConstructor
public class EntitiesToRecordCollectionItemsConverter implements Converter<List<? extends RecordCollectionItemEntity>, List<RecordCollectionItem>> {

    @NonNull private final AllByIdsLoadable<Record, UUID> recordLoader;

    @Override
    public List<RecordCollectionItem> convert(@NonNull List<? extends RecordCollectionItemEntity> entities) {
        // Distinct ids keep repeats out of the bulk load when several items point at one record.
        List<UUID> recordIds = entities.stream().map(RecordCollectionItemEntity::getRecordId).distinct().toList();
        // An empty list skips the loader call; if the loader returns two records with one id, the
        // merge function keeps the first instead of letting toMap throw.
        Map<UUID, Record> records = recordIds.isEmpty() ? Map.of() : recordLoader.getAllByIds(recordIds).stream().collect(Collectors.toMap(Record::getId, Function.identity(), (a, b) -> a));
        // Input order is kept; for rows with record ids r1, r2, r1 where r2 was not loaded, two
        // items come out, both holding r1's record.
        return entities.stream()
                .filter(entity -> records.containsKey(entity.getRecordId()))
                .map(entity -> new RecordCollectionItem(entity.getId(), entity.getRecordCollectionId(), records.get(entity.getRecordId()), entity.getOrder(), entity.getPrimary()))
                .toList();
    }
}
