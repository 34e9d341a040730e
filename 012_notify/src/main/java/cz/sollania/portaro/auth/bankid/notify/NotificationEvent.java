/*
 * Models one notification event that Jackson reads from the events claim. The JSON snake_case
 * names are mapped to fields, and only type is required.
 */
package cz.sollania.portaro.auth.bankid.notify;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.auth.bankid.BankIDClaims;

import java.time.LocalDateTime;
import java.util.List;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record NotificationEvent(
        @NonNull NotificationEventType type,
        @JsonProperty("original_event_at") @Nullable LocalDateTime originalEventAt,
        @JsonProperty("sub") @Nullable String subject,
        @JsonProperty("affected_client_ids") @Nullable List<String> affectedClientIds,
        @JsonProperty("affected_claims") @Nullable List<BankIDClaims> affectedClaims
) {

}
