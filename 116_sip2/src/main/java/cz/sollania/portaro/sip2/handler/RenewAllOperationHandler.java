/*
 * Answers a SIP2 renew-all request by renewing every lent loan of one patron and reporting how
 * many renewals succeeded and failed. handle writes failure defaults, loads the patron and checks
 * the renew permission. It then collects the loans through getLoansToRenew and passes them to
 * RenewalService in one RenewalAllCommand. The counts from the MultipleRenewalResult fill the
 * response fields and a localized summary message.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ProvidedLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.renewal.MultipleRenewalResult;
import cz.sollania.portaro.loan.renewal.RenewalAllCommand;
import cz.sollania.portaro.loan.renewal.RenewalService;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.sip2.DepartmentedSip2Handler;
import cz.sollania.portaro.sip2.adapter.RenewAllSip2Request;
import cz.sollania.portaro.sip2.adapter.RenewAllSip2Response;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import static cz.sollania.portaro.loan.LoanConstants.SearchParams.LENDER;
import static cz.sollania.portaro.loan.LoanConstants.SearchParams.LOAN_STATE;
import static cz.sollania.portaro.search.CoreSearchParams.DEPARTMENT;
import static cz.sollania.portaro.sip2.Sip2SecurityActions.SIP2_LOAN_RENEW;

/**
 * Keeps no per-request state; each call works only from its arguments and injected collaborators.
 */
@RequiredArgsConstructor
@Slf4j
public class RenewAllOperationHandler implements DepartmentedSip2Handler<
    RenewAllSip2Request,
    RenewAllSip2Response> {

  @NonNull
  private final ContextualProvider<Department, @NonNull String> institutionIdProvider;
  @NonNull
  private final ProvidedLocaleLocalizer<Department> localizer;
  @NonNull
  private final Sip2UserLoader sip2UserLoader;
  @NonNull
  private final SecurityManager securityManager;
  @NonNull
  private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;
  /**
   * Supplies the departments whose loans the current authentication may see in ctx, used to scope
   * the loan search.
   */
  @NonNull
  private final AuthContextualDepartmentsLoader loanAuthContextualDepartmentsLoader;
  @NonNull
  private final RenewalService renewalService;

  @Override
  public void handle(@NonNull RenewAllSip2Request request, @NonNull RenewAllSip2Response response,
                     @NonNull Department ctx, @NonNull Department terminalDepartment,
                     @NonNull UserAuthentication currentAuth) {
    // Defaults report nothing renewed and not ok before any lookup runs.
    response.setInstitutionId(institutionIdProvider.getOn(ctx));
    response.setOk(false);
    response.setRenewedCount(0);
    response.setUnrenewedCount(0);

    BasicUser lender = sip2UserLoader.getUser(request.getPatronIdentifier(), ctx);

    // Stops the request before any loan is searched or renewed when the terminal's authentication
    // may not renew for this patron in ctx.
    securityManager.throwIfCannot(SIP2_LOAN_RENEW, currentAuth, ctx, lender);

    List<Loan> loansToRenew = getLoansToRenew(lender, ctx, currentAuth);
    // All loans go to the service in one command, and the result then lists the successful and the
    // failed renewals separately.
    MultipleRenewalResult renewalResult = renewalService.renewAll(new RenewalAllCommand(loansToRenew, ctx, ctx, currentAuth, true));

    response.setRenewedCount(renewalResult.successRenewals().size());
    response.setUnrenewedCount(renewalResult.failedRenewals().size());
    // Ok means at least one renewal succeeded. For example, 2 renewed and 1 failed gives ok true,
    // while 0 renewed and 3 failed gives ok false. With no lent loans at all, both counts are 0
    // and ok stays false.
    response.setOk(!renewalResult.successRenewals().isEmpty());

    // Builds "<renewed label> N / <not renewed label> M" from two coded texts localized for ctx;
    // for example 2 renewed and 1 failed gives the renewed label, 2, a slash, the not-renewed
    // label and 1.
    String message = "%s %s / %s %s".formatted(localizer.localize(Texts.ofMessageCoded("SIP2.Prodlouzeno"), ctx),
        renewalResult.successRenewals().size(),
        localizer.localize(Texts.ofMessageCoded("SIP2.NeProdlouzeno"), ctx),
        renewalResult.failedRenewals().size());

    // The same summary is used both for the printed receipt line and for the terminal screen.
    response.setPrintLine(message);
    response.setScreenMessage(message);

  }

  /**
   * Returns every loan of the lender in state LENT, fetched with no paging limit. It only covers
   * departments the current authentication may see in ctx.
   */
  private List<Loan> getLoansToRenew(@NonNull BasicUser lender,
                                     @NonNull Department ctx,
                                     @NonNull UserAuthentication currentAuth) {
    return loanSearchLoader.getContent(
        RangePaging.forAll(),
        StaticParamsModifier.of(
            DEPARTMENT, loanAuthContextualDepartmentsLoader.getAll(currentAuth, ctx),
            LENDER, List.of(lender),
            LOAN_STATE, List.of(LoanState.LENT)
        )
    );
  }

}
