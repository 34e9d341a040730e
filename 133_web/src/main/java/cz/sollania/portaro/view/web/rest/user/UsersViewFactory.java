/*
 * Works out which actions on the users overview the current user may perform: returning any loan,
 * creating users, creating software users and printing payments. Each flag comes from one
 * SecurityManager.can call with the same authentication and department, and the four results are
 * packed into a UsersViewResponse.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.user.sec.SecurityActions;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class UsersViewFactory {

    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;

    public UsersViewResponse createView(UserAuthentication currentAuth, Department ctx) {
        boolean canLoanReturnAny = securityManager.can(LoanSecurityActions.LOAN_RETURN_ANY, currentAuth, ctx);
        boolean canUserCreate = securityManager.can(SecurityActions.USER_CREATE, currentAuth, ctx);
        boolean canSoftwareUserCreate = securityManager.can(SecurityActions.SOFTWARE_USER_CREATE, currentAuth, ctx);
        boolean canPaymentsPrint = securityManager.can(PaymentSecurityActions.PAYMENTS_PRINT, currentAuth, ctx);

        // All four components are plain booleans, so swapping two arguments would still compile;
        // the order here must match the record's component order.
        return new UsersViewResponse(canLoanReturnAny, canUserCreate, canSoftwareUserCreate, canPaymentsPrint);
    }
}
