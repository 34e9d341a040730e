/*
 * Removes a whole collection subtree in an order that keeps references valid. First the items of
 * every collection are deleted; then, from the deepest collection up, each collection's owner
 * links and the collection itself are deleted. The subtree that getSubtree loads is an object of
 * its own and is also the subject of the subtree delete action in RecordCollectionSecurityActions.
 */
package cz.sollania.portaro.record.collection;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.recordcollectionitem.RecordCollectionItem;
import cz.sollania.portaro.record.collection.userrecordcollection.UserRecordCollection;
import cz.sollania.portaro.record.collection.utils.RecordCollectionsSubtree;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchableRepository;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Removes a collection with its descendants, their items and owner links, from the database.
 */
@RequiredArgsConstructor
public class RecordCollectionRemover {

    @NonNull private final SearchableRepository<MapBackedParams, RecordCollection, UUID> recordCollectionSearchableRepository;
    @NonNull private final SearchableRepository<MapBackedParams, RecordCollectionItem, UUID> recordCollectionItemSearchableRepository;
    @NonNull private final Deleter<UserRecordCollection> userRecordCollectionDeleter;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, UserRecordCollection> userRecordCollectionSearchLoader;

    /**
     * The ancestor parameter selects the collection itself together with all its descendants.
     */
    public RecordCollectionsSubtree getSubtree(@NonNull RecordCollection collection) {
        return new RecordCollectionsSubtree(recordCollectionSearchableRepository.getContent(RangePaging.forAll(), StaticParamsModifier.of(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_ANCESTOR, collection.getId())));
    }

    public void remove(@NonNull RecordCollectionsSubtree subtree) {
        List<RecordCollection> collections = subtree.getRecordCollections();
        // Items are removed from every collection before any collection is deleted.
        for (RecordCollection collection : collections) {
            List<RecordCollectionItem> items = recordCollectionItemSearchableRepository.getContent(RangePaging.forAll(), StaticParamsModifier.of(RecordCollectionConstants.SearchParams.RECORD_COLLECTION, collection.getId()));
            items.forEach(recordCollectionItemSearchableRepository::delete);
        }
        // Maps each collection id to its parent id; the top collection's parent lies outside the
        // subtree or is null.
        Map<UUID, UUID> parents = new HashMap<>();
        collections.forEach(collection -> parents.put(collection.getId(), collection.getParentId()));
        // Sorting deepest first means a child is always deleted before its parent. Because the
        // sort is stable, collections of equal depth keep the subtree's order.
        List<RecordCollection> deepestFirst = collections.stream()
                .sorted(Comparator.comparingInt((RecordCollection collection) -> depth(collection.getId(), parents)).reversed())
                .toList();
        for (RecordCollection collection : deepestFirst) {
            // A collection's owner links are deleted just before the collection itself.
            userRecordCollectionSearchLoader.getContent(RangePaging.forAll(), StaticParamsModifier.of(RecordCollectionConstants.SearchParams.RECORD_COLLECTION, collection.getId()))
                    .forEach(userRecordCollectionDeleter::delete);
            recordCollectionSearchableRepository.delete(collection);
        }
    }

    /**
     * Counts how many ancestors of a collection lie inside the map. Example: take a top collection
     * R whose parent P is outside the subtree, a child C of R and a grandchild G of C. R gives 0
     * because P is not a key, C gives 1 and G gives 2, so the deletion order is G, C, R.
     */
    private static int depth(UUID id, Map<UUID, UUID> parents) {
        int depth = 0;
        UUID current = parents.get(id);
        while (current != null && parents.containsKey(current)) {
            depth++;
            current = parents.get(current);
        }
        return depth;
    }
}
