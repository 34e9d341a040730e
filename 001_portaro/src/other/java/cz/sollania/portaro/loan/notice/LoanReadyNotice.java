/*
 * Immutable carrier of the waiting loan, its user, the current authentication and the current
 * department. Lombok's @NonNull makes construction fail on a null component.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

public record LoanReadyNotice(
        @NonNull Loan waitingLoan,
        @NonNull User waitingUser,
        @NonNull UserAuthentication currentAuth,
        @NonNull Department currentDepartment) {
}
