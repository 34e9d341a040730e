/*
 * Wraps a ticket's cancel status, read from the cancel_status JSON key.
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

public record GetTicketCancelStatusZiskejResponse(
        @NonNull
        @JsonProperty("cancel_status")
        TicketCancelStatus cancelStatus
) {}
