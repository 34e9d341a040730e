/*
 * Pairs one payment account's IBAN with its currency, and Lombok's constructor checks reject null
 * for either.
 */
package cz.sollania.portaro.auth.bankid.reponse;

import lombok.NonNull;

public record BankIDPaymentAccountDetails(
        @NonNull String iban,
        @NonNull String currency
) {
}
