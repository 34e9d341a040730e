/*
 * Exposes HTTP endpoints that renew either one loan or every currently lent loan of a single
 * lender, and turns the renewal results into response objects. Both handlers follow the same
 * order: a permission check through the inherited securityManager, then an Action logged under the
 * session id, then a call into RenewalService. The bulk handler first loads the lender's loans
 * through loanSearchLoader. It then merges failed and successful renewals into one
 * MultipleRenewalResponse. createSuccessResponse is the shared mapper from a RenewalResult to the
 * response returned for each renewed loan.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.logging.Action;
import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.ActionResponseWithActionLabel;
import cz.sollania.portaro.conversation.ExceptionedFinishedResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.renewal.MultipleRenewalResponse;
import cz.sollania.portaro.loan.renewal.MultipleRenewalResult;
import cz.sollania.portaro.loan.renewal.RenewalAllCommand;
import cz.sollania.portaro.loan.renewal.RenewalCommand;
import cz.sollania.portaro.loan.renewal.RenewalResponse;
import cz.sollania.portaro.loan.renewal.RenewalResult;
import cz.sollania.portaro.loan.renewal.RenewalService;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.servlet.http.HttpSession;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping
@ResponseBody
@RequiredArgsConstructor
public class RenewalApiController extends GenericApiController {

    @NonNull private final ActionSaver actionSaver;
    @NonNull private final RenewalService renewalService;
    /**
     * Used only by renewAll to fetch a lender's loans, with map-based search params and range
     * paging.
     */
    @NonNull private final PageSearchLoader<MapBackedParams, Loan, RangePaging> loanSearchLoader;

    /**
     * Renews the loan bound from the path variable; the current department is passed in both
     * department positions of RenewalCommand.
     */
    @RequestMapping("/api/loan-items/{loan}/renew")
    public ActionResponse renew(@PathVariable("loan") Loan loan, @CurrentDepartment Department ctx, UserAuthentication currentAuth, HttpSession session) {
        // Permission is checked against the loan's owner, not the caller; if this throws, nothing
        // is logged or renewed.
        securityManager.throwIfCannot(LoanSecurityActions.LOAN_RENEW, currentAuth, ctx, loan.getUser());

        // Logged before the renewal runs, so the attempt is recorded even when renewal then
        // throws, e.g. target "loan:42".
        actionSaver.logAction(
                new Action(session.getId(), "renewal", "single", "loan:" + loan.getId()));

        RenewalResult result = renewalService.renew(new RenewalCommand(loan, ctx, ctx, currentAuth));

        return createSuccessResponse(result);
    }

    @RequestMapping("/api/loan-items/renew")
    public ActionResponse renewAll(@RequestBody RenewalAllRequest renewalAllRequest, @CurrentDepartment Department ctx, UserAuthentication currentAuth, HttpSession session) {
        // The lender comes from the request body, and the permission check below is made against
        // that lender rather than against each loan.
        BasicUser lender = renewalAllRequest.getLender();
        securityManager.throwIfCannot(LoanSecurityActions.LOAN_RENEW, currentAuth, ctx, lender);

        // Load all user loans
        MapBackedParams params = MapBackedParams.build(StaticParamsModifier.of(LoanConstants.SearchParams.LENDER, List.of(lender), LoanConstants.SearchParams.LOAN_STATE, List.of(LoanState.LENT)));
        // RangePaging.forAll() returns every match in one page; a lender with no LENT loans yields
        // an empty list, which is still logged and passed to renewAll.
        List<Loan> loans = loanSearchLoader.getPage(RangePaging.forAll(), params).getItems();

        // The log target lists the lender id and all loaded loan ids, so the record shows exactly
        // which loans the bulk renewal was attempted on.
        actionSaver.logAction(
                new Action(session.getId(), "renewal", "all", "lender:" + lender.getId() + ",loans:" + ListUtil.getListOfIds(loans)));

        // The request flag is read through ObjectUtil.isTrue instead of being used as a Boolean
        // directly.
        RenewalAllCommand renewalAllCommand = new RenewalAllCommand(
                loans, ctx, ctx, currentAuth, ObjectUtil.isTrue(renewalAllRequest.getIgnoreSomeLoansNotRenewed()));
        MultipleRenewalResult multipleResult = renewalService.renewAll(renewalAllCommand);
        // Failed renewals come first in the union, each carrying its exception with the record
        // name as action text; successful renewals follow, mapped like the single-loan endpoint.
        return new MultipleRenewalResponse(ListUtil.union(
                multipleResult.mapFailedRenewals(f -> new ExceptionedFinishedResponse(f.exception()).withActionText(f.recordName())),
                multipleResult.mapSuccessRenewals(this::createSuccessResponse)
        ));
    }

    /**
     * Uses the loan's document text as the label, plus the renewal days, renewal count and new
     * return date; both endpoints build their success entries here.
     */
    private @NonNull ActionResponseWithActionLabel createSuccessResponse(RenewalResult result) {
        return new RenewalResponse(result.loan().getDocument().getText(), result.numberOfDays(), result.renewalsCount(), result.returnDate());
    }
}
