package cz.sollania.portaro.loan.renewal;

import cz.sollania.portaro.loan.Loan;

import java.time.Instant;

import lombok.NonNull;

/**
 * Vysledek prodlouzeni: o kolik dni, kolikate prodlouzeni a nove datum vraceni.
 */
public record RenewalResult(
        @NonNull Loan loan,
        int numberOfDays,
        int renewalsCount,
        @NonNull Instant returnDate
) {
}
