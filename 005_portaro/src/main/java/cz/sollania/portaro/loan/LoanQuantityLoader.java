package cz.sollania.portaro.loan;

import lombok.NonNull;

/**
 * Pocet kusu vypujcenych v ramci vypujcky.
 */
public interface LoanQuantityLoader {

    @NonNull Integer get(@NonNull Loan loan);
}
