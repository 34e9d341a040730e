package cz.sollania.portaro.loan.cancellation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;

import lombok.NonNull;

public interface CancellationService {

    /**
     * Zrusi cekajici vypujcku (objednavku, rezervaci, misto ve fronte).
     *
     * @throws NotCancellableException pokud vypujcku zrusit nelze
     */
    void cancelWaitingLoan(@NonNull Loan loan, @NonNull Department ctx, @NonNull UserAuthentication currentAuth);
}
