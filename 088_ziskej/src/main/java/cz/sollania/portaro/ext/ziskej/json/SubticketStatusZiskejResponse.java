/*
 * Maps eight subticket status strings in JSON to enum constants through their @JsonProperty names.
 * mapToModel translates each constant one-to-one into the ZiskejSubticketStatus value of the same
 * name, so callers convert the parsed enum before using it as a model status.
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.ext.ziskej.model.ZiskejSubticketStatus;

import lombok.NonNull;

@SuppressWarnings("SpellCheckingInspection")
public enum SubticketStatusZiskejResponse {
    @JsonProperty("queued") QUEUED,
    @JsonProperty("conditionally_accepted") CONDITIONALLY_ACCEPTED,
    @JsonProperty("accepted") ACCEPTED,
    @JsonProperty("sent") SENT,
    @JsonProperty("sent_back") SENT_BACK,
    @JsonProperty("closed") CLOSED,
    @JsonProperty("cancelled") CANCELLED,
    @JsonProperty("refused") REFUSED;

    /**
     * The switch has no default, so a new constant must get a case here or compilation fails. For
     * example, JSON "sent_back" parses to SENT_BACK and then maps to
     * ZiskejSubticketStatus.SENT_BACK.
     */
    public static @NonNull ZiskejSubticketStatus mapToModel(@NonNull SubticketStatusZiskejResponse response) {
        return switch (response) {
            case QUEUED -> ZiskejSubticketStatus.QUEUED;
            case CONDITIONALLY_ACCEPTED -> ZiskejSubticketStatus.CONDITIONALLY_ACCEPTED;
            case ACCEPTED -> ZiskejSubticketStatus.ACCEPTED;
            case SENT -> ZiskejSubticketStatus.SENT;
            case SENT_BACK -> ZiskejSubticketStatus.SENT_BACK;
            case CLOSED -> ZiskejSubticketStatus.CLOSED;
            case CANCELLED -> ZiskejSubticketStatus.CANCELLED;
            case REFUSED -> ZiskejSubticketStatus.REFUSED;
        };
    }
}
