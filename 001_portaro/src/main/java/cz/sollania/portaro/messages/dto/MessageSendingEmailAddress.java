package cz.sollania.portaro.messages.dto;

import java.util.UUID;

import lombok.NonNull;

/**
 * One address (sender or recipient) of an e-mail sending.
 */
public record MessageSendingEmailAddress(
        @NonNull UUID id,
        @NonNull UUID messageSendingId,
        @NonNull String emailAddress,
        @NonNull EmailAddressType type
) {
}
