/*
 * Contract for returning a loan: a command goes in and a returning result comes out.
 */
package cz.sollania.portaro.loan.returning;

import lombok.NonNull;

/**
 * Vraceni vypujcky.
 */
public interface ReturningService {

    @NonNull ReturningResult returnLoan(@NonNull LoanReturnCommand command);
}
