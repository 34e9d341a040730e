/*
 * Answers a SIP2 patron status request by filling a response with status flags for the patron
 * named in the request. handle first writes a default for every flag, then loads the patron once
 * and runs independent checks. These checks cover lending permission, account balances, reminded
 * loans, patron validity and an optional password. Each check can only move its flags away from
 * the defaults, so the order of the checks does not change the result. The private helpers each
 * query one collaborator and reduce the answer to a boolean.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.auth.password.PasswordChecker;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ProvidedLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.sip2.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.adapter.PatronStatusSip2RequestCompatible;
import cz.sollania.portaro.sip2.adapter.PatronStatusSip2ResponseCompatible;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import static cz.sollania.portaro.loan.LoanConstants.SearchParams.INCLUDE_NOT_REMINDED;
import static cz.sollania.portaro.loan.LoanConstants.SearchParams.LENDER;
import static cz.sollania.portaro.loan.LoanConstants.SearchParams.LOAN_STATE;
import static cz.sollania.portaro.payment.PaymentConstants.SearchParams.OWNER;
import static cz.sollania.portaro.sip2.Sip2SecurityActions.SIP2_LOAN_LEND;

/**
 * Stateless apart from its injected collaborators, so one instance can serve requests for any
 * department passed in as ctx.
 */
@RequiredArgsConstructor
@Slf4j
public class PatronStatusOperationHandler implements DepartmentedSip2Handler<
    PatronStatusSip2RequestCompatible,
    PatronStatusSip2ResponseCompatible> {

  @NonNull
  private final ContextualProvider<Department, @NonNull String> institutionIdProvider;
  @NonNull
  private final ProvidedLocaleLocalizer<Department> localizer;
  @NonNull
  private final SecurityManager securityManager;
  @NonNull
  private final Sip2UserLoader sip2UserLoader;
  /**
   * Loads the typed balance entries of a user, filtered by owner in hasDebts.
   */
  @NonNull
  private final ParameterizedSearchLoader<MapBackedParams, TypedUserAmount> typedUserBilanceSearchLoader;
  @NonNull
  private final PasswordChecker passwordChecker;
  @NonNull
  private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;
  /**
   * Supplies the departments whose loans the current authentication may see in ctx, so that
   * reminded loans are counted only there.
   */
  @NonNull
  private final AuthContextualDepartmentsLoader loanAuthContextualDepartmentsLoader;
  @NonNull
  private final Sip2PatronValidResolver sip2PatronValidResolver;
  @NonNull
  private final UserByBasicUserLoader userLoader;

  @Override
  public void handle(@NonNull PatronStatusSip2RequestCompatible request, @NonNull PatronStatusSip2ResponseCompatible response,
                     @NonNull Department ctx, @NonNull Department terminalDepartment,
                     @NonNull UserAuthentication currentAuth) {
    response.setInstitutionId(institutionIdProvider.getOn(ctx));
    response.setPatronIdentifier(request.getPatronIdentifier());

    // Baseline response: the patron is invalid until the resolver confirms it, and the password
    // counts as valid until a supplied one fails. Charging and renewing are allowed and recall and
    // hold are denied, while every "too many" and "excessive" flag is false.
    response.setValidPatron(false);
    response.setValidPatronPassword(true);
    response.setLanguage(request.getLanguage());
    response.setChargePrivilegesDenied(false);
    response.setRenewalPrivilegesDenied(false);
    response.setRecallPrivilegesDenied(true);
    response.setHoldPrivilegesDenied(true);
    response.setCardReportedLost(false);
    response.setTooManyItemsCharged(false);
    response.setTooManyItemsOverdue(false);
    response.setTooManyRenewals(false);
    response.setTooManyClaimsOfItemsReturned(false);
    response.setTooManyItemsLost(false);
    response.setExcessiveOutstandingFines(false);
    response.setExcessiveOutstandingFees(false);
    response.setRecallOverdue(false);
    response.setTooManyItemsBilled(false);

    // The same loaded user feeds every check below and also the personal name.
    BasicUser basicUser = sip2UserLoader.getUser(request.getPatronIdentifier(), ctx);
    // Charging is denied when the terminal's authentication may not lend to this patron in ctx;
    // other flags are untouched.
    if (!securityManager.can(SIP2_LOAN_LEND, currentAuth, ctx, basicUser)) {
      response.setChargePrivilegesDenied(true);
    }

    // Fines and fees are flagged together, since a single balance check drives both.
    if (hasDebts(basicUser)) {
      response.setExcessiveOutstandingFines(true);
      response.setExcessiveOutstandingFees(true);
    }
    // A reminded loan both blocks further charging and marks the patron as having too many overdue
    // items, even when only one loan has a reminder.
    if (hasRemindedLoans(ctx, currentAuth, basicUser)) {
      response.setChargePrivilegesDenied(true);
      response.setTooManyItemsOverdue(true);
    }

    // Only a valid patron gets recall and hold privileges back; an invalid patron keeps them
    // denied from the defaults.
    if (sip2PatronValidResolver.isPatronValid(ctx, basicUser)) {
      response.setRecallPrivilegesDenied(false);
      response.setHoldPrivilegesDenied(false);
      response.setValidPatron(true);
    }

    // A missing or empty password leaves validPatronPassword true; only a supplied password that
    // fails the check sets it false.
    if (hasInvalidPassword(basicUser, request.getPatronPassword())) {
      response.setValidPatronPassword(false);
    }

    response.setPersonalName(localizer.localize(basicUser.getText(), ctx));

    // The screen message wraps the localized patron name in a native text with a fixed prefix,
    // then localizes that text for ctx.
    response.setScreenMessage(
        localizer.localize(Texts.ofNative("Uzivatel %s".formatted(localizer.localize(basicUser.getText(), ctx))), ctx)
    );
  }

  /**
   * Reads every balance entry owned by the user, with no paging limit, and reports debt when the
   * AmountGroup built from them is negative.
   */
  private boolean hasDebts(BasicUser user) {
    List<TypedUserAmount> bilances = typedUserBilanceSearchLoader.getContent(
        RangePaging.forAll(),
        StaticParamsModifier.of(OWNER, List.of(user))
    );

    return new AmountGroup(bilances).isNegative();
  }

  /**
   * Returns true as soon as at least one matching loan exists; only the total count is fetched,
   * not the loans.
   */
  private boolean hasRemindedLoans(Department ctx, @NonNull UserAuthentication currentAuth, BasicUser user) {
    // counts only lent loans that already have a reminder
    int remindedLoansCount = loanSearchLoader.getTotalElements(params -> {
      // Department scope follows the current authentication, so loans in departments it cannot see
      // in ctx do not count.
      params.set(CoreSearchParams.DEPARTMENT, loanAuthContextualDepartmentsLoader.getAll(currentAuth, ctx));
      params.set(LENDER, List.of(user));
      params.set(LOAN_STATE, List.of(LoanState.LENT));
      params.set(INCLUDE_NOT_REMINDED, false);
    });

    return remindedLoansCount > 0;
  }

  /**
   * Returns true only when a non-empty password was sent and the password checker rejects it for
   * the patron.
   */
  private boolean hasInvalidPassword(BasicUser basicUser, String requestPatronPassword) {
    if (StringUtil.isNullOrEmpty(requestPatronPassword)) {
      return false;
    }
    // The full User is loaded only here, and only when a password has to be checked.
    User user = userLoader.getUser(basicUser);
    return !passwordChecker.check(requestPatronPassword, user);
  }

}
