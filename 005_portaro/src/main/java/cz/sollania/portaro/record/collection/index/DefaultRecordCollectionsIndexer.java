/*
 * Maps record ids to the ids of the public collections containing them. It runs one unpaged search
 * by the record list and groups the resulting pairs by record.
 */
package cz.sollania.portaro.record.collection.index;

import cz.sollania.portaro.record.collection.RecordCollectionConstants;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DefaultRecordCollectionsIndexer implements RecordCollectionsIndexer {

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, RecordIdCollectionIdPair> recordCollectionIdByRecordIdSearchLoader;

    @Override
    public Map<UUID, List<UUID>> getRecordCollectionIdsByRecordIds(@NonNull List<UUID> recordIds) {
        // An empty request returns an immutable empty map without querying.
        if (recordIds.isEmpty()) {
            return Map.of();
        }
        List<RecordIdCollectionIdPair> pairs = recordCollectionIdByRecordIdSearchLoader.getContent(RangePaging.forAll(), StaticParamsModifier.of(RecordCollectionConstants.SearchParams.RECORD, recordIds));
        // Records in no public collection are absent from the map rather than mapped to an empty
        // list; within each list, ids keep the loader's order.
        return pairs.stream().collect(Collectors.groupingBy(RecordIdCollectionIdPair::recordId, Collectors.mapping(RecordIdCollectionIdPair::recordCollectionId, Collectors.toList())));
    }
}
