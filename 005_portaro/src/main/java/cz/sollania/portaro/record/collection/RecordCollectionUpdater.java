/*
 * Applies an edit request to the collection it names. If the parent changes, the depth guard
 * checks the move and the collection gets a new last-place order. Name and category are then
 * always overwritten, an update event is saved and its id set, and the collection is saved. The
 * collection from the request is changed in place before saving.
 */
package cz.sollania.portaro.record.collection;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.record.collection.api.RecordCollectionEditationRequest;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.utils.RecordCollectionsTreeMaxDepthGuard;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.SearchableRepository;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Renames, moves (last among the new siblings) and recategorizes a collection.
 */
@RequiredArgsConstructor
public class RecordCollectionUpdater {

    public static final String UPDATE_EVENT_CODE = "record-collection-update";

    @NonNull private final SearchableRepository<MapBackedParams, RecordCollection, UUID> recordCollectionSearchableRepository;
    @NonNull private final RecordCollectionOrderProvider recordCollectionOrderProvider;
    @NonNull private final RecordCollectionsTreeMaxDepthGuard recordCollectionsTreeMaxDepthGuard;
    @NonNull private final Eventer eventer;

    public RecordCollection update(@NonNull RecordCollectionEditationRequest request, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        RecordCollection collection = request.recordCollection();
        @Nullable UUID newParentId = request.parentCollection() == null ? null : request.parentCollection().getId();
        // Objects.equals treats two nulls as equal, so a collection that stays at top level counts
        // as not moved and keeps its order.
        if (!Objects.equals(collection.getParentId(), newParentId)) {
            // The guard gets the moved collection itself, unlike creation, which passes null.
            recordCollectionsTreeMaxDepthGuard.check(newParentId, collection);
            // The order is computed before the parent is changed, from the stored siblings under
            // the new parent. A move to top level numbers the collection among the owner's
            // top-level collections, e.g. top-level orders 1 to 3 give 4.
            collection.setOrder(recordCollectionOrderProvider.getNextOrder(newParentId, collection.getOwner().getId()));
            collection.setParentId(newParentId);
        }
        collection.setName(request.name());
        collection.setRecordCollectionCategory(request.recordCollectionCategory());
        // An event is saved on every update, even when name, category and parent are all
        // unchanged.
        Event updateEvent = eventer.save(UPDATE_EVENT_CODE, currentAuth, ctx, Map.of("id", collection.getId()));
        collection.setLastUpdateEventId(updateEvent.getId());
        return recordCollectionSearchableRepository.save(collection);
    }
}
