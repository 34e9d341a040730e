/*
 * Request body carrying one required action, serialized under the JSON key "action".
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

public record TicketAutoDkSetZiskejRequest(
        @NonNull
        @JsonProperty("action")
        TicketAutoAction action
) {

}
