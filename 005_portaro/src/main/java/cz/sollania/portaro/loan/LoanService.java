/*
 * Entry point for loan actions and for loan display data. Each action first checks permission,
 * through the SecurityManager or, for external lending, by matching the active user to the
 * requester, and only then delegates to the lending, cancellation or MVS request service.
 * decorateWithUserSpecificData gathers renewability, cancelability, quantity and timeslot
 * occupations for each loan and returns them as LoanFrontendProxy objects in the input order.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.cancellation.Cancelability;
import cz.sollania.portaro.loan.cancellation.CancelabilityService;
import cz.sollania.portaro.loan.cancellation.CancellationService;
import cz.sollania.portaro.loan.lending.LendingService;
import cz.sollania.portaro.loan.lending.command.ExternalLendingCommand;
import cz.sollania.portaro.loan.lending.result.LendingResult;
import cz.sollania.portaro.loan.mvs.ActiveMvsRequestCommand;
import cz.sollania.portaro.loan.mvs.MvsRequestSaver;
import cz.sollania.portaro.loan.mvs.PassiveMvsRequestCommand;
import cz.sollania.portaro.loan.renewal.Renewability;
import cz.sollania.portaro.loan.renewal.RenewabilityCommand;
import cz.sollania.portaro.loan.renewal.RenewabilityService;
import cz.sollania.portaro.loan.request.ExternalLendingRequest;
import cz.sollania.portaro.loan.timeslot.TimeslotOccupation;
import cz.sollania.portaro.loan.timeslot.TimeslotOccupationLoader;
import cz.sollania.portaro.loan.timeslot.TimeslotOccupationResponse;
import cz.sollania.portaro.security.AccessDeniedException;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class LoanService {
    @NonNull cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull LendingService externalLendingService;
    @NonNull CancellationService cancellationService;
    @NonNull LoanQuantityLoader loanQuantityLoader;
    @NonNull RenewabilityService renewabilityService;
    @NonNull CancelabilityService cancelabilityService;
    @NonNull TimeslotOccupationLoader timeslotOccupationLoader;
    @NonNull MvsRequestSaver mvsRequestSaver;

    public LendingResult sendLoanRequest(ExternalLendingRequest externalRequest, Department ctx, UserAuthentication currentAuth) {
        // The check compares the active user with the requester, so one user cannot send an
        // external loan request in another user's name.
        AccessDeniedException.throwIfNot(currentAuth.getActiveUser().equals(externalRequest.getRequester()));
        return externalLendingService.lend(new ExternalLendingCommand(
                        externalRequest.getExternalLoanRecordId(),
                        externalRequest.getRequester(),
                        ctx, currentAuth ));
    }

    public void cancelWaitingLoan(Loan loan, Department ctx, UserAuthentication currentAuth) {
        // The permission check comes first, so a denied user leaves the waiting loan untouched.
        securityManager.throwIfCannot(LoanSecurityActions.LOAN_CANCEL, currentAuth, ctx, loan);
        cancellationService.cancelWaitingLoan(loan, ctx, currentAuth );
    }

    public void sendLoanRequest(ActiveMvsRequestCommand command, Department ctx, UserAuthentication currentAuth) {
        // Here the whole command is the permission subject, unlike the remote-document variant.
        securityManager.throwIfCannot(LoanSecurityActions.LOAN_REQUEST_MVS_LOCAL_BOOK, currentAuth, ctx, command);
        mvsRequestSaver.saveLocalDocumentRequest(command);
    }

    public void sendMvsRequestForRemoteDocument(PassiveMvsRequestCommand command, Department ctx, UserAuthentication currentAuth) {
        // The permission is checked against the requester, not against the whole command.
        securityManager.throwIfCannot(LoanSecurityActions.LOAN_REQUEST_MVS_REMOTE_BOOK, currentAuth, ctx, command.getRequester());
        mvsRequestSaver.saveRemoteDocumentRequest(command);
    }

    /**
     * Wraps each loan with data specific to the current user, keeping the original order of the loans.
     */
    public List<Loan> decorateWithUserSpecificData(List<Loan> loans, Department ctx, UserAuthentication currentAuth) {
        // Ids are captured in input order before the parallel stream, whose results are then
        // sorted by this list to restore that order.
        var sortedIds = ListUtil.getListOfIds(loans);
        // Per-loan lookups run in parallel, so the injected services are called from several
        // threads at once.
        return loans.parallelStream()
                .map(loan -> {
                    Renewability renewability = getRenewability(loan, ctx, currentAuth);
                    Cancelability cancelable = getCancelability(loan, ctx, currentAuth);
                    Integer quantity = getQuantity(loan, currentAuth);
                    var loanRealizationId = loan.getId().loanRealizationId();
                    var timeslotsOccupation = getTimeslotOccupations(loan, loanRealizationId);

                    // Each occupation's datetime range is sent both whole and as its inclusive
                    // start and exclusive end dates.
                    var timeslotsOccupationResponse = ListUtil.convertStrict(timeslotsOccupation, timeslotOcc -> new TimeslotOccupationResponse(
                            timeslotOcc.getDatetimeRange(),
                            timeslotOcc.getDatetimeRange().inclusiveFromDate(),
                            timeslotOcc.getDatetimeRange().exclusiveToDate())
                    );

                    // The proxy must be a Loan for the List<Loan> result to compile, so callers
                    // get the decorated data in place of the plain loan.
                    return new LoanFrontendProxy(loan, renewability, cancelable, quantity, timeslotsOccupationResponse);
                })
                .sorted(ComparatorForExplicitIdSorting.forIdentified(sortedIds))
                .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Only loans with queue number 0 get a renewability; any other value yields null. The same
     * department fills both department slots of the command.
     */
    private @Nullable Renewability getRenewability(Loan loan, Department ctx, UserAuthentication currentAuth) {
        if (loan.getQueueNumber() != 0) {
            return null;
        }

        RenewabilityCommand command = new RenewabilityCommand(loan, ctx, ctx, currentAuth);
        return renewabilityService.getRenewability(command);
    }

    private @NonNull Cancelability getCancelability(Loan loan, Department ctx, UserAuthentication currentAuth) {
        return cancelabilityService.getCancelability(loan, ctx, currentAuth);
    }

    /**
     * currentAuth is not used; the quantity depends only on the loan.
     */
    private @NonNull Integer getQuantity(Loan loan, UserAuthentication currentAuth) {
        return loanQuantityLoader.get(loan);
    }

    /**
     * Only timeslot loans are looked up by their realization id; other loan types get an empty
     * list, so their response list is empty rather than null.
     */
    private @NonNull List<TimeslotOccupation> getTimeslotOccupations(Loan loan, Integer loanRealizationId) {
        if (LoanType.TIMESLOT.equals(loan.getLoanType())) {
            return timeslotOccupationLoader.getAllForLoanId(loanRealizationId);
        }
        else {
            return List.of();
        }
    }
}
