/*
 * Turns an internal item sync result into a response record holding a labeled id of the item, the
 * exception message and the resolve mode.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.ext.synchronizer.result.ItemSyncResult;
import cz.sollania.portaro.ext.synchronizer.result.SyncResolveMode;

import java.io.Serializable;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Result of synchronizing particular item with foreign system, e.g. user.
 */
public record ItemSyncResultResponse
    (@Nullable LabeledIdentified<?> item, @Nullable String errorMessage, @NonNull SyncResolveMode way) {

    static ItemSyncResultResponse fromResult(ItemSyncResult<? extends LabeledIdentified<?>, ?> source) {
        // The item is reduced to its id and text, and a missing item becomes null; the id is cast
        // to Serializable, which throws ClassCastException for an id type that is not
        // serializable.
        LabeledId<Serializable> itemResponse =
                source.item().map(item -> new LabeledId<Serializable>((Serializable)item.getId(), item.getText())).orElse(null);
        // Only the message is kept; an absent exception, or one without a message, gives null.
        String errorMessage =
                source.exception().map(Throwable::getMessage).orElse(null);
        return new ItemSyncResultResponse(itemResponse, errorMessage, source.way());
    }
    
}
