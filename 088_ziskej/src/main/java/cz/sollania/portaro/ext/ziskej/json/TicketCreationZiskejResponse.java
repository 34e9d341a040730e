/*
 * Response body holding the non-null ticket id read from the JSON key "ticket_id".
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

public record TicketCreationZiskejResponse(
        @NonNull
        @JsonProperty("ticket_id")
        String ticketId
){

}
