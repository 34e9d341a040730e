package cz.sollania.portaro.loan.returning;

import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.loan.Loan;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Vysledek vraceni.
 *
 * @param waitingLoan dalsi cekajici vypujcka (rezervace) na vraceny dokument, ktere lze poslat
 *                    oznameni o pripravenosti
 * @param penalty zpozdne vznikle vracenim po vypujcni dobe
 */
public record ReturningResult(
        @NonNull Loan returnedLoan,
        @Nullable Loan waitingLoan,
        @Nullable Price penalty
) {
}
