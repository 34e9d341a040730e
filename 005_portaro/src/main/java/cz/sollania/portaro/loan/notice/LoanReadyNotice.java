package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * Třída reprezentující oznámení o připravení rezervované nebo objednané knihy.
 */
public record LoanReadyNotice(
        @NonNull Loan waitingLoan,
        @NonNull User waitingUser,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth) {
}
