/*
 * Adds records as items at the end of a collection. It removes duplicate input ids, loads which of
 * the records the collection already holds, numbers the new items from the next free order, and
 * saves each one. When anything was added, one event listing the added record ids is saved, and
 * its id is written to the collection as its last update.
 */
package cz.sollania.portaro.record.collection;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.recordcollectionitem.RecordCollectionItem;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchableRepository;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Puts records at the end of a collection; records already in the collection are skipped.
 */
@RequiredArgsConstructor
public class RecordCollectionItemInserter {

    public static final String INSERTION_EVENT_CODE = "record-collection-item-insertion";

    @NonNull private final SearchableRepository<MapBackedParams, RecordCollectionItem, UUID> recordCollectionItemSearchableRepository;
    @NonNull private final RecordCollectionItemOrderProvider recordCollectionItemOrderProvider;
    @NonNull private final SearchableRepository<MapBackedParams, RecordCollection, UUID> recordCollectionSearchableRepository;
    @NonNull private final Eventer eventer;

    public List<RecordCollectionItem> insert(@NonNull RecordCollection collection, @NonNull List<? extends Record> records, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        // The distinct id list drives only the presence query; the loop below still walks the
        // original list.
        List<UUID> recordIds = records.stream().map(Record::getId).distinct().toList();
        // With no records, nothing is saved and no event is written.
        if (recordIds.isEmpty()) {
            return List.of();
        }
        // Only the items of these records are loaded, not the whole collection, and the set
        // collects their record ids.
        Set<UUID> present = recordCollectionItemSearchableRepository.getContent(RangePaging.forAll(), StaticParamsModifier.of(
                RecordCollectionConstants.SearchParams.RECORD_COLLECTION, collection.getId(),
                RecordCollectionConstants.SearchParams.RECORD, recordIds
        )).stream().map(item -> item.getRecord().getId()).collect(Collectors.toSet());
        // Example: items with orders 1, 2 and 5 give 6, so the first new record gets 6 and the
        // next gets 7.
        int order = recordCollectionItemOrderProvider.getNextOrder(collection.getId());
        List<RecordCollectionItem> inserted = new ArrayList<>();
        for (Record record : records) {
            // Set.add returns false for an id that was already present or was already inserted in
            // this call. So for input [A, B, A] where the collection already holds A and the next
            // order is 6, only B is added, with order 6.
            if (present.add(record.getId())) {
                inserted.add(recordCollectionItemSearchableRepository.save(RecordCollectionItem.createNew(collection.getId(), record, order++)));
            }
        }
        // Skips both the event and the collection update when every record was already present.
        if (!inserted.isEmpty()) {
            Event event = eventer.save(INSERTION_EVENT_CODE, currentAuth, ctx, Map.of("recordCollection", collection.getId(), "records", inserted.stream().map(item -> item.getRecord().getId()).toList()));
            // The collection is loaded again by id, and that loaded object gets the event id and
            // is saved; this method does not change the collection argument itself.
            RecordCollection current = recordCollectionSearchableRepository.getById(collection.getId());
            current.setLastUpdateEventId(event.getId());
            recordCollectionSearchableRepository.save(current);
        }
        return inserted;
    }
}
