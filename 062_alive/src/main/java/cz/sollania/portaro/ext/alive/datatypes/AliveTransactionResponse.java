/*
 * Transaction record tying a discount id and a verification id to its issue and creation instants
 * and the amount paid.
 */
package cz.sollania.portaro.ext.alive.datatypes;

import java.time.Instant;

import lombok.NonNull;

public record AliveTransactionResponse (
        @NonNull Integer id,
        @NonNull Integer discountId,
        @NonNull Integer verificationId,
        @NonNull Instant issuedOn,
        @NonNull Instant createdOn,
        @NonNull Double amountPaid
) {}
