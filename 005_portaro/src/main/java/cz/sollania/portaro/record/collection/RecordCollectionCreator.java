/*
 * Creates a collection from a request that must already carry a creator, a department and a
 * category, as the request defaulter fills them in. The steps run in a fixed order: the depth
 * guard checks the parent, a creation event is saved, the collection is built with the next
 * sibling order and that event's id, the collection is saved, and then a link making the creator
 * its owner is saved. A failing guard stops everything before any write.
 */
package cz.sollania.portaro.record.collection;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.record.collection.api.RecordCollectionCreationRequest;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.userrecordcollection.UserRecordCollection;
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
 * Creates a collection (last among its siblings) owned by the creator of the request.
 */
@RequiredArgsConstructor
public class RecordCollectionCreator {

    public static final String CREATION_EVENT_CODE = "record-collection-creation";

    @NonNull private final SearchableRepository<MapBackedParams, RecordCollection, UUID> recordCollectionSearchableRepository;
    @NonNull private final Saver<UserRecordCollection, UserRecordCollection> userRecordCollectionSaver;
    @NonNull private final Eventer eventer;
    @NonNull private final RecordCollectionOrderProvider recordCollectionOrderProvider;
    @NonNull private final RecordCollectionsTreeMaxDepthGuard recordCollectionsTreeMaxDepthGuard;

    public RecordCollection create(@NonNull RecordCollectionCreationRequest request, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        // These checks fail with NullPointerException and the given message when the defaulter did
        // not run or left a field empty.
        Objects.requireNonNull(request.creator(), "Creator of record collection is not set");
        Objects.requireNonNull(request.department(), "Department of record collection is not set");
        Objects.requireNonNull(request.recordCollectionCategory(), "Category of record collection is not set");
        @Nullable UUID parentId = request.parentCollection() == null ? null : request.parentCollection().getId();
        // The null second argument means no existing collection is being moved, unlike the update
        // path, which passes the moved collection.
        recordCollectionsTreeMaxDepthGuard.check(parentId, null);
        // The event is saved first because its id is stored in the new collection; the event data
        // holds only the name.
        Event creationEvent = eventer.save(CREATION_EVENT_CODE, currentAuth, ctx, Map.of("name", request.name()));
        // The order comes from the parent's children, or, for a top-level collection, from the
        // creator's top-level collections, so the new collection goes last.
        RecordCollection collection = new RecordCollection(
                UUID.randomUUID(),
                request.name(),
                parentId,
                request.recordCollectionCategory(),
                request.department(),
                request.creator(),
                recordCollectionOrderProvider.getNextOrder(parentId, request.creator().getId()),
                creationEvent.getId(),
                null
        );
        RecordCollection saved = recordCollectionSearchableRepository.save(collection);
        // The owner link points to the id of the saved collection and is written after it, so if
        // this save fails, the collection itself is already stored.
        userRecordCollectionSaver.save(new UserRecordCollection(UUID.randomUUID(), saved.getId(), request.creator()));
        return saved;
    }
}
