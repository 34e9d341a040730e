package cz.sollania.portaro.loan.lending.result;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;

import lombok.NonNull;

/**
 * Vysledek primeho pujceni exemplare.
 */
public record InternalLendingResult(
        @NonNull Loan loan,
        @NonNull BasicUser lender,
        @NonNull Text documentName,
        @NonNull Instant dueDate
) implements LendingResult {
}
