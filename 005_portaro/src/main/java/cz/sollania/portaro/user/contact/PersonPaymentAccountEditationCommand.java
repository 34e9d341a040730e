/*
 * Carries a payment account value and its source in an editation command, with an optional
 * currency.
 */
package cz.sollania.portaro.user.contact;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Bankovni ucet osoby (IBAN) v prikazu zmen.
 */
public record PersonPaymentAccountEditationCommand(
        @NonNull String value,
        @NonNull SourceOfData source,
        @Nullable String currency
) {

    /**
     * For commands that know no currency; the currency is left null.
     */
    public static PersonPaymentAccountEditationCommand of(@NonNull String value, @NonNull SourceOfData source) {
        return new PersonPaymentAccountEditationCommand(value, source, null);
    }
}
