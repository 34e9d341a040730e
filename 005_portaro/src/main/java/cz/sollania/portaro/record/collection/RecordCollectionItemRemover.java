/*
 * Deletes one collection item, then saves a removal event with the collection id and the record
 * id. It then loads the collection again and stores that event's id as the collection's last
 * update.
 */
package cz.sollania.portaro.record.collection;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.recordcollectionitem.RecordCollectionItem;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.SearchableRepository;

import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Removes an item from its collection.
 */
@RequiredArgsConstructor
public class RecordCollectionItemRemover {

    public static final String REMOVAL_EVENT_CODE = "record-collection-item-removal";

    @NonNull private final SearchableRepository<MapBackedParams, RecordCollectionItem, UUID> recordCollectionItemSearchableRepository;
    @NonNull private final SearchableRepository<MapBackedParams, RecordCollection, UUID> recordCollectionSearchableRepository;
    @NonNull private final Eventer eventer;

    public void remove(@NonNull RecordCollectionItem item, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        // The item is deleted before the event is written, so a failing delete leaves no event
        // behind.
        recordCollectionItemSearchableRepository.delete(item);
        Event event = eventer.save(REMOVAL_EVENT_CODE, currentAuth, ctx, Map.of("recordCollection", item.getRecordCollectionId(), "record", item.getRecord().getId()));
        // The orders of the remaining items are not renumbered, so the removed item leaves a gap
        // in the numbering.
        RecordCollection collection = recordCollectionSearchableRepository.getById(item.getRecordCollectionId());
        collection.setLastUpdateEventId(event.getId());
        recordCollectionSearchableRepository.save(collection);
    }
}
