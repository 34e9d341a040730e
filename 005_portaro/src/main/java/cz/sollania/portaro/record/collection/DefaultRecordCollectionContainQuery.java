/*
 * Answers whether a collection holds any of the given records. It searches the collection
 * repository for the collection with this id that also contains some of the records, and a total
 * above zero means yes.
 */
package cz.sollania.portaro.record.collection;

import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.SearchableRepository;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DefaultRecordCollectionContainQuery implements RecordCollectionContainQuery {

    @NonNull private final SearchableRepository<MapBackedParams, RecordCollection, UUID> recordCollectionSearchableRepository;

    @Override
    public boolean containsAnyOf(@NonNull UUID recordCollectionId, @NonNull List<UUID> recordIds) {
        // An empty id list can match nothing, so the repository is not asked.
        if (recordIds.isEmpty()) {
            return false;
        }
        return recordCollectionSearchableRepository.getTotalElements(StaticParamsModifier.of(
                RecordCollectionConstants.SearchParams.RECORD_COLLECTION, recordCollectionId,
                RecordCollectionConstants.SearchParams.RECORD, recordIds
        )) > 0;
    }
}
