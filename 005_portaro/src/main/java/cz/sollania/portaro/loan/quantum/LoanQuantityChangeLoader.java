package cz.sollania.portaro.loan.quantum;

import cz.sollania.portaro.loan.Loan;

import java.util.List;

import lombok.NonNull;

/**
 * Zmeny poctu vypujcenych kusu vypujcky (pujceni kusu kladne, vraceni kusu zaporne), v poradi, jak
 * nastaly.
 */
public interface LoanQuantityChangeLoader {

    @NonNull List<Integer> getAllByLoan(@NonNull Loan loan);
}
