/*
 * Decides, for a loan in a given department and for the current authentication, whether that
 * waiting loan may be cancelled.
 */
package cz.sollania.portaro.loan.cancellation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;

import lombok.NonNull;

public interface CancelabilityService {

    @NonNull Cancelability getCancelability(@NonNull Loan loan, @NonNull Department ctx, @NonNull UserAuthentication currentAuth);
}
