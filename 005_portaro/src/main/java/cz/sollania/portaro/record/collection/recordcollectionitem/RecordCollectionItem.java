/*
 * Immutable domain item that ties a loaded record to a collection id, with an order number and a
 * primary flag.
 */
package cz.sollania.portaro.record.collection.recordcollectionitem;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.record.Record;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

/**
 * A record in a record collection, at given order.
 */
@Value
public class RecordCollectionItem implements Identified<UUID> {

    @NonNull UUID id;
    @NonNull UUID recordCollectionId;
    @NonNull Record record;
    int order;
    boolean primary;

    /**
     * Gives the new item a random id and sets primary to false; the caller chooses the order.
     */
    public static RecordCollectionItem createNew(@NonNull UUID recordCollectionId, @NonNull Record record, int order) {
        return new RecordCollectionItem(UUID.randomUUID(), recordCollectionId, record, order, false);
    }
}
