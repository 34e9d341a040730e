/*
 * Request body wrapping one non-null CancelActionZiskejRequest, written under the JSON key
 * "cancel_action".
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

public record TicketCancellationZiskejRequest(
        @NonNull
        @JsonProperty("cancel_action")
        CancelActionZiskejRequest cancelAction
) {
}
