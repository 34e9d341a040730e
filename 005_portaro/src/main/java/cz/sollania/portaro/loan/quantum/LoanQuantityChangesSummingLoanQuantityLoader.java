/*
 * Derives how many pieces a loan holds by adding up the quantity changes that the change loader
 * returns for it.
 */
package cz.sollania.portaro.loan.quantum;

import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanQuantityLoader;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Pocet kusu vypujcky jako soucet jejich zmen; vypujcka bez zaznamenanych zmen je jeden kus.
 */
@RequiredArgsConstructor
public class LoanQuantityChangesSummingLoanQuantityLoader implements LoanQuantityLoader {

    @NonNull private final LoanQuantityChangeLoader loanQuantityChangeLoader;

    @Override
    public @NonNull Integer get(@NonNull Loan loan) {
        List<Integer> changes = loanQuantityChangeLoader.getAllByLoan(loan);
        if (changes.isEmpty()) {
            // A loan with no recorded changes counts as one piece, not zero.
            return 1;
        }
        // For example, changes 3, -1 and -1 sum to 1. The int sum is returned as it is, even when
        // it is zero or negative.
        return changes.stream().mapToInt(Integer::intValue).sum();
    }
}
