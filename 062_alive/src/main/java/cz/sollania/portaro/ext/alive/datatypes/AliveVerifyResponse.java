/*
 * Verification response with a success or failure result. Lombok rejects null in every component
 * except cardType and reason, which may be absent.
 */
package cz.sollania.portaro.ext.alive.datatypes;

import java.time.Instant;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record AliveVerifyResponse(
        @NonNull Integer id,
        @NonNull Instant createdOn,
        @NonNull String cardNumber,
        @NonNull String cardholderName,
        @NonNull Integer discountId,
        @NonNull String mode,
        @NonNull AliveVerifyResultType result,
        @Nullable AliveVerifyCardType cardType,
        @Nullable AliveVerifyFailReasonType reason
) {}
