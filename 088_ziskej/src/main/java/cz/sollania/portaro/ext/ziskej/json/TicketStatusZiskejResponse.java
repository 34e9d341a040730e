/*
 * Maps ten ticket status strings in JSON to enum constants through their @JsonProperty names.
 * mapToModel converts each constant into the ZiskejTicketStatus value of the same name, so the
 * parsed response can be handed on as a model status.
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketStatus;

import lombok.NonNull;

public enum TicketStatusZiskejResponse {
    @JsonProperty("created") CREATED,
    @JsonProperty("assigned") ASSIGNED,
    @JsonProperty("pending") PENDING,
    @JsonProperty("prepared") PREPARED,
    @JsonProperty("lent") LENT,
    @JsonProperty("returned") RETURNED,
    @JsonProperty("closed") CLOSED,
    @JsonProperty("cancelled") CANCELLED,
    @JsonProperty("complained") COMPLAINED,
    @JsonProperty("rejected") REJECTED;

    public static @NonNull ZiskejTicketStatus mapToModel(@NonNull TicketStatusZiskejResponse ziskejResponse) {
        return switch (ziskejResponse) {
            case CREATED -> ZiskejTicketStatus.CREATED;
            case ASSIGNED -> ZiskejTicketStatus.ASSIGNED;
            case PENDING -> ZiskejTicketStatus.PENDING;
            case PREPARED -> ZiskejTicketStatus.PREPARED;
            case LENT -> ZiskejTicketStatus.LENT;
            case RETURNED -> ZiskejTicketStatus.RETURNED;
            case CLOSED -> ZiskejTicketStatus.CLOSED;
            case CANCELLED -> ZiskejTicketStatus.CANCELLED;
            case COMPLAINED -> ZiskejTicketStatus.COMPLAINED;
            case REJECTED -> ZiskejTicketStatus.REJECTED;
        };
    }
}
