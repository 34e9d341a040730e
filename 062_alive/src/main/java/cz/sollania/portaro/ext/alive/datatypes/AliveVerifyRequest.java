/*
 * Request to verify a card number and cardholder name against one discount id.
 */
package cz.sollania.portaro.ext.alive.datatypes;

import lombok.NonNull;

public record AliveVerifyRequest(
        @NonNull Integer discountId,
        @NonNull String cardNumber,
        @NonNull String cardholderName
) {}
