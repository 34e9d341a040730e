/*
 * Kinds of notification event; only claims_updated, read from JSON, exists so far.
 */
package cz.sollania.portaro.auth.bankid.notify;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum NotificationEventType {
    @JsonProperty("claims_updated") CLAIMS_UPDATED;
}
