/*
 * Fills a SIP2 patron status response. It first writes defaults for every flag: patron not valid,
 * password valid, charge and renewal allowed, recall and hold denied, and no "too many" or
 * excessive flags. Separate checks then flip individual flags: lend permission, negative balance,
 * reminded loans, patron validity and the supplied password. Each check only pushes a flag one
 * way, so the defaults must be written before the checks. The patron information handler also
 * calls this first and builds on the result.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.auth.password.PasswordChecker;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.payment.DepartmentedTypedUserAmount;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.sip2.server.adapter.PatronStatusSip2ServerRequestCompatible;
import cz.sollania.portaro.sip2.server.adapter.PatronStatusSip2ServerResponseCompatible;
import cz.sollania.portaro.sip2.server.impl.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.server.impl.Sip2ServerSecurityActions;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class PatronStatusOperationHandler implements DepartmentedSip2Handler<
        PatronStatusSip2ServerRequestCompatible,
        PatronStatusSip2ServerResponseCompatible
        > {

    @NonNull
    private final ContextualProvider<Department, @NonNull String> institutionIdProvider;
    @NonNull
    private final ContextualLocaleLocalizer<Department> localizer;
    @NonNull
    private final SecurityManager securityManager;
    @NonNull
    private final Sip2UserLoader sip2UserLoader;
    /**
     * Loads the balance records of a user. hasDebts sums them to decide the fine and fee flags.
     */
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, DepartmentedTypedUserAmount> typedUserBilanceSearchLoader;
    @NonNull
    private final PasswordChecker passwordChecker;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;
    @NonNull
    private final AuthContextualDepartmentsLoader loanAuthContextualDepartmentsLoader;
    @NonNull
    private final Sip2PatronValidResolver sip2PatronValidResolver;
    @NonNull
    private final UserByBasicUserLoader userLoader;

    @Override
    public void handle(
            @NonNull PatronStatusSip2ServerRequestCompatible request,
            @NonNull PatronStatusSip2ServerResponseCompatible response,
            @NonNull Department ctx,
            @NonNull Department terminalDepartment, @NonNull UserAuthentication currentAuth
    ) {
        response.setInstitutionId(institutionIdProvider.getOn(ctx));
        response.setPatronIdentifier(request.getPatronIdentifier());
        // The patron counts as invalid until the validity resolver confirms otherwise. The
        // password counts as valid unless a non-empty supplied password fails the check.
        response.setValidPatron(false);
        response.setValidPatronPassword(true);
        response.setLanguage(request.getLanguage());
        response.setChargePrivilegesDenied(false);
        response.setRenewalPrivilegesDenied(false);
        // Recall and hold stay denied unless the patron is valid. The validity check below is the
        // only place that allows them.
        response.setRecallPrivilegesDenied(true);
        response.setHoldPrivilegesDenied(true);
        response.setCardReportedLost(false);
        response.setTooManyItemsCharged(false);
        response.setTooManyItemsOverdue(false);
        response.setTooManyRenewals(false);
        response.setTooManyClaimsOfItemsReturned(false); // ? todo: Co je reklamovana kniha?
        response.setTooManyItemsLost(false);
        response.setExcessiveOutstandingFines(false);
        response.setExcessiveOutstandingFees(false);
        response.setRecallOverdue(false);
        response.setTooManyItemsBilled(false);
        BasicUser bu = sip2UserLoader.getUser(request.getPatronIdentifier(), ctx);
        // Uses can rather than a throwing check, so a missing lend permission only sets the
        // charge-denied flag and processing continues.
        if (!securityManager.can(Sip2ServerSecurityActions.SIP2_LOAN_LEND, currentAuth, ctx, bu)) {
            response.setChargePrivilegesDenied(true);
        }
        // A negative total balance sets both the fines flag and the fees flag together. Debts are
        // not split into fines and fees here.
        if (hasDebts(bu)) {
            response.setExcessiveOutstandingFines(true);
            response.setExcessiveOutstandingFees(true);
        }
        // Any reminded lent loan denies charging, even when the lend permission check above
        // passed.
        if (hasRemindedLoans(ctx, currentAuth, bu)) {
            response.setChargePrivilegesDenied(true);
            response.setTooManyItemsOverdue(true);
        }
        if (sip2PatronValidResolver.isPatronValid(ctx, bu)) {
            response.setRecallPrivilegesDenied(false);
            response.setHoldPrivilegesDenied(false);
            response.setValidPatron(true);
        }
        if (hasInvalidPassword(bu, request.getPatronPassword())) {
            response.setValidPatronPassword(false);
        }
        // The personal name is the localized text of the basic user. The screen message below uses
        // the same text as the argument of a fixed template.
        response.setPersonalName(localizer.localize(bu.getText(), ctx));
        response.setScreenMessage(localizer.localize(MultiText.ofTexts("Uzivatel {}", bu.getText()), ctx));
    }

    /**
     * Only the owner parameter is set, so this call does not narrow the balance records by
     * department. The method is true when their combined AmountGroup is negative.
     */
    private boolean hasDebts(BasicUser user) {
        List<DepartmentedTypedUserAmount> bilances = typedUserBilanceSearchLoader.getContent(
                RangePaging.forAll(),
                StaticParamsModifier.of(
                        PaymentConstants.SearchParams.OWNER,
                        List.of(user)
                )
        );
        return new AmountGroup(bilances).isNegative();
    }

    /**
     * Counts LENT loans of the patron in the departments the current authentication reaches.
     * Because not-reminded loans are excluded, only reminded ones are counted, and a count of 1 or
     * more returns true.
     */
    private boolean hasRemindedLoans(Department ctx, @NonNull UserAuthentication currentAuth, BasicUser user) {
        int remindedLoansCount = loanSearchLoader.getTotalElements(
                p -> {
                    p.set(CoreSearchParams.DEPARTMENT, loanAuthContextualDepartmentsLoader.getAll(currentAuth, ctx));
                    p.set(LoanConstants.SearchParams.LENDER, List.of(user));
                    p.set(LoanConstants.SearchParams.LOAN_STATE, List.of(LoanState.LENT));
                    p.set(LoanConstants.SearchParams.INCLUDE_NOT_REMINDED, false);
                }
        );
        return remindedLoansCount > 0;
    }

    /**
     * A null or empty password returns false, so a request with no password keeps the password
     * valid. The full user is loaded only when a password is actually supplied to check.
     */
    private boolean hasInvalidPassword(BasicUser bu, String requestPatronPassword) {
        if (StringUtil.isNullOrEmpty(requestPatronPassword)) {
            return false;
        }
        User user = userLoader.getUser(bu);
        return !passwordChecker.check(requestPatronPassword, user);
    }
}
