/*
 * Exposes loan items over REST: a single loan by id, searches by exemplar query or by exemplar,
 * per-user lists and counts of active, waiting and ended loans, and two actions on a loan,
 * processing it with a chosen exemplar and sending its ready notice. Each handler that returns
 * loans first passes them through decorateWithUserSpecificData with the current department and
 * authentication. Searches are limited to the current department's family as loaded by the
 * hierarchy loader. Several endpoints share a path and are told apart only by which parameter is
 * present or by the value of types.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanService;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.LoansProviderService;
import cz.sollania.portaro.loan.notice.FinishedLoanReadyNoticeSendResponse;
import cz.sollania.portaro.loan.notice.FinishedProcessedLoanResponse;
import cz.sollania.portaro.loan.notice.LoanReadyNotice;
import cz.sollania.portaro.loan.notice.LoanReadyNoticeSendResult;
import cz.sollania.portaro.loan.notice.LoanReadyNoticeSender;
import cz.sollania.portaro.loan.notice.LoanReadyProcessingResult;
import cz.sollania.portaro.loan.notice.LoanReadyProcessor;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/loan-items")
@ResponseBody
@AllArgsConstructor
public class LoanApiController extends GenericApiController {

    /**
     * Paged loan search driven by map-backed params, used by both exemplar searches; only the
     * items of the requested page are kept.
     */
    @NonNull private final PageSearchLoader<MapBackedParams, Loan, RangePaging> loanSearchLoader;
    @NonNull private final LoansProviderService loansProviderService;
    @NonNull private final HierarchyLoader<Department> contextHierarchyLoader;
    @NonNull private final LoanService loanService;
    /**
     * Runs the ready processing for processLoan; its result is converted straight into the
     * response.
     */
    @NonNull private final LoanReadyProcessor checkingNoticeSendingDebtCreatingStateChangingLoanProcessor;
    @NonNull private final LoanReadyNoticeSender loanReadyNoticeSender;
    @NonNull private final UserLoader userLoader;


    @GetMapping("{loan}")
    public Loan get(
        @PathVariable("loan") Loan loan,
        @CurrentDepartment Department currentDepartment,
        UserAuthentication currentAuth
    ) {
        // Decoration works on lists, so the loan is wrapped in a one-element list and the first
        // element of the result is returned; getFirst throws if the decorated list comes back
        // empty.
        return loanService.decorateWithUserSpecificData(List.of(loan), currentDepartment, currentAuth).getFirst();
    }

    /**
     * Chosen when exemplarQ is present; paging defaults to page 1 with 10 items.
     */
    @RequestMapping(params = "exemplarQ")
    public List<Loan> getLoansByExemplarQuery(
        @RequestParam("exemplarQ") String exemplarQ,
        @RequestParam(value = "pageNumber", defaultValue = "1") int pageNumber,
        @RequestParam(value = "pageSize", defaultValue = "10") int pageSize,
        @CurrentDepartment Department currentDepartment,
        UserAuthentication currentAuth
    ) {
        // The department filter holds every department in the current department's family, not
        // just the current department itself.
        MapBackedParams queryParams = MapBackedParams.build(StaticParamsModifier.of(
            LoanConstants.SearchParams.EXEMPLAR_Q, exemplarQ,
            CoreSearchParams.DEPARTMENT, contextHierarchyLoader.getAllByScope(currentDepartment, HierarchyLoadScope.FAMILY)
        ));

        var content = loanSearchLoader.getPage(RangePaging.of(pageNumber, pageSize), queryParams)
            .getItems();

        return loanService.decorateWithUserSpecificData(content, currentDepartment, currentAuth);
    }

    @RequestMapping(params = "recordExemplar")
    public List<Loan> getActiveLoansByExemplarId(
        @RequestParam("recordExemplar") Exemplar exemplar,
        @RequestParam(value = "pageNumber", defaultValue = "1") int pageNumber,
        @RequestParam(value = "pageSize", defaultValue = "10") int pageSize,
        @CurrentDepartment Department currentDepartment,
        UserAuthentication currentAuth
    ) {
        // The search is by the exemplar's record id, so loans on other exemplars of the same
        // record are found too, limited to non-relic states within the department family.
        MapBackedParams queryParams = MapBackedParams.build(StaticParamsModifier.of(
            RecordConstants.SearchParams.RECORD, List.of(exemplar.getRecordId()),
            LoanConstants.SearchParams.LOAN_STATE, LoanState.allNonRelic(),
            CoreSearchParams.DEPARTMENT, contextHierarchyLoader.getAllByScope(currentDepartment, HierarchyLoadScope.FAMILY)
        ));

        var content = loanSearchLoader.getPage(RangePaging.of(pageNumber, pageSize), queryParams)
            .getItems();
        List<Loan> loans = loanService.decorateWithUserSpecificData(content, currentDepartment, currentAuth);
        // Keeps only loans whose exemplar equals the requested one, compared after decoration.
        final List<Loan> filteredLoans = loans.stream()
            .filter(loan -> exemplar.equals(loan.getExemplar()))
            .collect(Collectors.toList());
        // When nothing on the page matches the exemplar, the whole record-level page is returned;
        // for example, 3 loans on the record with none on this exemplar gives all 3, while 1 match
        // out of 3 gives just that 1. The filter only sees the current page.
        if (filteredLoans.isEmpty()) {
            return loans;
        } else {
            return filteredLoans;
        }
    }

    @PostMapping("{loan}/process")
    public ActionResponse processLoan(
        @PathVariable("loan") Loan loan,
        @RequestBody ExemplarRequest exemplarRequest,
        @CurrentDepartment Department ctx,
        UserAuthentication currentAuth
    ) {
        // The exemplar from the body is set on the loan bound from the path before the notice is
        // built, so the processor sees the chosen exemplar.
        loan.setExemplar(exemplarRequest.exemplar());
        // The loan only holds a reference to its user; the full user is loaded so that the notice
        // carries it.
        User waitingUser = userLoader.getUser(loan.getUser());
        LoanReadyNotice notice = new LoanReadyNotice(loan, waitingUser, ctx, currentAuth);
        LoanReadyProcessingResult result = checkingNoticeSendingDebtCreatingStateChangingLoanProcessor
            .process(notice);
        return FinishedProcessedLoanResponse.fromResult(result);
    }

    @PostMapping("{loan}/notify")
    public ActionResponse notifyUser(
        @PathVariable("loan") Loan loan,
        @CurrentDepartment Department ctx,
        UserAuthentication currentAuth
    ) {
        // Builds the same kind of notice as processLoan but only sends it: no exemplar is assigned
        // and no processing step runs.
        final LoanReadyNotice notice =
            new LoanReadyNotice(loan, userLoader.getUser(loan.getUser()), ctx, currentAuth);
        final LoanReadyNoticeSendResult result = loanReadyNoticeSender.send(notice);
        return FinishedLoanReadyNoticeSendResponse.noticeSenderResultToResponse(result);
    }

    /**
     * The three size endpoints share the size path and are selected by types being loan,
     * waiting-loan or ended-loan; each wraps the provider's count in a Valuable.
     */
    @GetMapping(value = "size", params = "types=loan")
    public Valuable<Integer> loansSize(
        @RequestParam("user") User user,
        @CurrentDepartment Department currentDepartment,
        UserAuthentication currentAuth
    ) {
        return Valuable.fromValue(
            loansProviderService.getActiveLoansSize(user, currentDepartment, currentAuth)
        );
    }

    @GetMapping(value = "size", params = "types=waiting-loan")
    public Valuable<Integer> reservationsSize(
        @RequestParam("user") User user,
        @CurrentDepartment Department currentDepartment,
        UserAuthentication currentAuth
    ) {
        return Valuable.fromValue(
            loansProviderService.getWaitingLoansSize(user, currentDepartment, currentAuth)
        );
    }

    @GetMapping(value = "size", params = "types=ended-loan")
    public Valuable<Integer> endedSize(
        @RequestParam("user") User user,
        @CurrentDepartment Department currentDepartment,
        UserAuthentication currentAuth
    ) {
        return Valuable.fromValue(
            loansProviderService.getEndedLoansSize(user, currentDepartment, currentAuth)
        );
    }

    /**
     * Page number and size go into a Range for the provider, and the page it returns is then
     * decorated for the caller; the waiting and ended lists below work the same way.
     */
    @GetMapping(params = "types=loan")
    public List<Loan> loans(
        @RequestParam("user") User user,
        @RequestParam(value = "pageNumber", defaultValue = "1") int page,
        @RequestParam(value = "pageSize", defaultValue = "10") int size,
        @CurrentDepartment Department currentDepartment,
        UserAuthentication currentAuth
    ) {
        return loanService.decorateWithUserSpecificData(
            loansProviderService.getActiveLoans(user, new Range(page, size), currentDepartment, currentAuth),
            currentDepartment,
            currentAuth
        );
    }

    @GetMapping(params = "types=waiting-loan")
    public List<Loan> reservations(
        @RequestParam("user") User user,
        @RequestParam(value = "pageNumber", defaultValue = "1") int page,
        @RequestParam(value = "pageSize", defaultValue = "10") int size,
        @CurrentDepartment Department currentDepartment,
        UserAuthentication currentAuth
    ) {
        return loanService.decorateWithUserSpecificData(
            loansProviderService.getWaitingLoans(user, new Range(page, size), currentDepartment, currentAuth),
            currentDepartment,
            currentAuth
        );
    }

    @GetMapping(params = "types=ended-loan")
    public List<Loan> ended(
        @RequestParam("user") User user,
        @RequestParam(value = "pageNumber", defaultValue = "1") int page,
        @RequestParam(value = "pageSize", defaultValue = "10") int size,
        @CurrentDepartment Department currentDepartment,
        UserAuthentication currentAuth
    ) {
        return loanService.decorateWithUserSpecificData(
            loansProviderService.getEndedLoans(user, new Range(page, size), currentDepartment, currentAuth),
            currentDepartment,
            currentAuth
        );
    }

    public record ExemplarRequest(@NonNull Exemplar exemplar) {}


}
