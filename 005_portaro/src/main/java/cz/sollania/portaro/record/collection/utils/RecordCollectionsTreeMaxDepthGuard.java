/*
 * Enforces the depth limit of the collection tree when a collection is created or moved. It walks
 * up from the new parent to the root, counting the levels and refusing a move into the collection
 * itself or one of its descendants. It then adds the height of the moved subtree, which is 1 for a
 * new collection. Example: a parent with depth 2 and a subtree of height 3 gives 5, which passes,
 * while a height of 4 gives 6, which fails.
 */
package cz.sollania.portaro.record.collection.utils;

import cz.sollania.portaro.record.collection.RecordCollectionConstants;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchableRepository;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Refuses a collection tree deeper than {@link #MAX_DEPTH} levels.
 */
@RequiredArgsConstructor
public class RecordCollectionsTreeMaxDepthGuard {

    /**
     * This counts levels, with a top-level collection at level 1.
     */
    public static final int MAX_DEPTH = 5;

    @NonNull private final SearchableRepository<MapBackedParams, RecordCollection, UUID> recordCollectionSearchableRepository;

    /**
     * @param parentId    new parent of the collection, null for top level
     * @param collection  moved collection (its subtree is counted), null for a new collection
     */
    public void check(@Nullable UUID parentId, @Nullable RecordCollection collection) {
        // Each step upward loads one collection from the repository, so the cost grows with the
        // depth of the parent.
        int parentDepth = 0;
        UUID current = parentId;
        while (current != null) {
            parentDepth++;
            // Meeting the moved collection on the path up means the new parent lies inside its own
            // subtree, which would create a cycle.
            if (collection != null && current.equals(collection.getId())) {
                throw new IllegalArgumentException("Record collection cannot be moved into itself or its descendant");
            }
            current = recordCollectionSearchableRepository.getById(current).getParentId();
        }
        int subtreeHeight = collection == null ? 1 : subtreeHeight(collection);
        if (parentDepth + subtreeHeight > MAX_DEPTH) {
            throw new IllegalArgumentException("Record collections tree can have at most %s levels".formatted(MAX_DEPTH));
        }
    }

    /**
     * Loads every collection that has the root as an ancestor and builds a map from child to
     * parent. The height is the longest path, counted in levels, from any of these collections up
     * to the root.
     */
    private int subtreeHeight(@NonNull RecordCollection root) {
        List<RecordCollection> subtree = recordCollectionSearchableRepository.getContent(RangePaging.forAll(), StaticParamsModifier.of(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_ANCESTOR, root.getId()));
        Map<UUID, UUID> parents = new HashMap<>();
        subtree.forEach(collection -> parents.put(collection.getId(), collection.getParentId()));
        int height = 1;
        for (RecordCollection collection : subtree) {
            int depth = 1;
            UUID current = collection.getId();
            // The walk stops at the root or where the map gives no parent. For example, with R
            // over C over G: G gives depth 3 through C and R, so the height is 3.
            while (!current.equals(root.getId()) && parents.get(current) != null) {
                depth++;
                current = parents.get(current);
            }
            height = Math.max(height, depth);
        }
        return height;
    }
}
