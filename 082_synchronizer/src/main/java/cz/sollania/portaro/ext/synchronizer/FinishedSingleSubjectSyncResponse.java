/*
 * Builds the response given after synchronizing one requested subject, holding the finished text
 * and the per-item sync results.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.conversation.FinishedActionResponse;

import java.util.List;

import lombok.NonNull;

/**
 * Response after requesting synchronization of particular item (e.g. user)
 */
public class FinishedSingleSubjectSyncResponse extends FinishedActionResponse {

    private final @NonNull List<ItemSyncResultResponse> items;

    public FinishedSingleSubjectSyncResponse(@NonNull Text finishedText,
            @NonNull List<ItemSyncResultResponse> items) {
        super(finishedText);
        this.items = items;
        // The response type string is fixed to FinishedUserSyncResponse for every instance,
        // whatever kind of item was synchronized.
        withResponseType("FinishedUserSyncResponse");
    }

    public @NonNull List<ItemSyncResultResponse> getItems() {
        return items;
    }

}
