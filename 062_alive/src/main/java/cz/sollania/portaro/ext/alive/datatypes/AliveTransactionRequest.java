package cz.sollania.portaro.ext.alive.datatypes;

import java.time.Instant;

import lombok.NonNull;

/**
 * A payment reported to Alive for a verified card (the fields the transaction response repeats).
 */
public record AliveTransactionRequest(
        @NonNull Integer discountId,
        @NonNull Integer verificationId,
        @NonNull Instant issuedOn,
        @NonNull Double amountPaid
) {}
