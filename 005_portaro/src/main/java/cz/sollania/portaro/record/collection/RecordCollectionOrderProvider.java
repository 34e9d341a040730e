/*
 * Gives the next order for a collection placed last among its siblings: it loads those siblings
 * and takes the highest order plus one.
 */
package cz.sollania.portaro.record.collection;

import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchableRepository;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Order number for a collection put last among the collections of the same parent (or among the
 * owner's top-level collections).
 */
@RequiredArgsConstructor
public class RecordCollectionOrderProvider {

    @NonNull private final SearchableRepository<MapBackedParams, RecordCollection, UUID> recordCollectionSearchableRepository;

    public int getNextOrder(@Nullable UUID parentId, @NonNull Integer ownerId) {
        // With a parent, the siblings are all of that parent's children, whoever owns them.
        // Without a parent, they are only this owner's top-level collections, so each owner's top
        // level is numbered separately.
        StaticParamsModifier params = parentId != null
                ? StaticParamsModifier.of(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_PARENT, parentId)
                : StaticParamsModifier.of(RecordCollectionConstants.SearchParams.ROOT_RECORD_COLLECTIONS, true, RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER, List.of(ownerId));
        // No siblings gives 1; sibling orders 2 and 9 give 10.
        return recordCollectionSearchableRepository.getContent(RangePaging.forAll(), params).stream()
                .mapToInt(RecordCollection::getOrder)
                .max()
                .orElse(0) + 1;
    }
}
