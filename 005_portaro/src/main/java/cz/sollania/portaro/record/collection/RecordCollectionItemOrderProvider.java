/*
 * Gives the next order number for an item added last to a collection: it loads every item entity
 * of the collection, takes the highest order and adds one.
 */
package cz.sollania.portaro.record.collection;

import cz.sollania.portaro.record.collection.recordcollectionitem.RecordCollectionItemEntity;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Order number for an item put last in its collection.
 */
@RequiredArgsConstructor
public class RecordCollectionItemOrderProvider {

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, RecordCollectionItemEntity> recordCollectionItemEntitySearchLoader;

    public int getNextOrder(@NonNull UUID recordCollectionId) {
        // An empty collection gives 1. Orders 1, 3 and 4 give 5, so gaps left by removed items are
        // not filled again.
        return recordCollectionItemEntitySearchLoader.getContent(RangePaging.forAll(), StaticParamsModifier.of(RecordCollectionConstants.SearchParams.RECORD_COLLECTION, recordCollectionId)).stream()
                .mapToInt(RecordCollectionItemEntity::getOrder)
                .max()
                .orElse(0) + 1;
    }
}
