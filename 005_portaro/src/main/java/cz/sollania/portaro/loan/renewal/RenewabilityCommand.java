/*
 * Carries the loan, the renewing department, the context department and the current authentication
 * for a renewability check.
 */
package cz.sollania.portaro.loan.renewal;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;

import lombok.NonNull;

public record RenewabilityCommand(
        @NonNull Loan loan,
        @NonNull Department renewingDepartment,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth
) implements RenewingCommand {
}
