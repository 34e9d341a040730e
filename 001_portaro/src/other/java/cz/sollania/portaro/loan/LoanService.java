/*
 * Front for loan operations used by the web layer. Each request or cancel method first asks the
 * security manager, or compares identities for external lending, and then hands the work to one
 * specialised service. decorateWithUserSpecificData takes loans already loaded elsewhere and wraps
 * each in a LoanFrontendProxy holding renewability, cancelability, quantity and, for timeslot
 * loans, timeslot occupations. It then restores the caller's original order.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.cancellation.Cancelability;
import cz.sollania.portaro.loan.cancellation.CancelabilityService;
import cz.sollania.portaro.loan.cancellation.CancellationService;
import cz.sollania.portaro.loan.extern.ExternalLendingCommand;
import cz.sollania.portaro.loan.extern.ExternalLendingResult;
import cz.sollania.portaro.loan.extern.ExternalLendingService;
import cz.sollania.portaro.loan.mail.MailLoanRequestCommand;
import cz.sollania.portaro.loan.mail.MailLoanRequestService;
import cz.sollania.portaro.loan.mvs.ActiveMvsRequestCommand;
import cz.sollania.portaro.loan.mvs.MvsRequestSaver;
import cz.sollania.portaro.loan.mvs.PassiveMvsRequestCommand;
import cz.sollania.portaro.loan.renewal.Renewability;
import cz.sollania.portaro.loan.renewal.RenewabilityCommand;
import cz.sollania.portaro.loan.renewal.RenewabilityService;
import cz.sollania.portaro.loan.request.ExternalLendingRequest;
import cz.sollania.portaro.loan.timeslot.TimeslotOccupation;
import cz.sollania.portaro.loan.timeslot.TimeslotOccupationLoader;
import cz.sollania.portaro.security.AccessDeniedException;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.val;

@AllArgsConstructor
public class LoanService {
	@NonNull
	private final cz.sollania.portaro.security.SecurityManager securityManager;
	@NonNull
	private final MailLoanRequestService mailLoanRequestService;
	@NonNull
	private final ExternalLendingService externalLendingService;
    @NonNull
    private final CancellationService cancellationService;
	@NonNull
	private final MvsRequestSaver mvsRequestSaver;
	@NonNull
	private final LoanQuantityLoader loanQuantityLoader;
	@NonNull
	private final RenewabilityService renewabilityService;
	@NonNull
	private final CancelabilityService cancelabilityService;
	@NonNull
	private final TimeslotOccupationLoader timeslotOccupationLoader;
	
	/**
	 * The three sendLoanRequest overloads are picked at compile time by the command type: mail
	 * request, active MVS request, or external lending.
	 */
	public void sendLoanRequest(MailLoanRequestCommand loanRequest, Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(LoanSecurityActions.LOAN_REQUEST_MAIL, currentAuth, ctx, loanRequest);
		mailLoanRequestService.send(ctx, loanRequest);
	}

	public void sendLoanRequest(ActiveMvsRequestCommand command, Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(LoanSecurityActions.LOAN_REQUEST_MVS_LOCAL_BOOK, currentAuth, ctx, command);
		mvsRequestSaver.saveLocalDocumentRequest(command);
	}

	public ExternalLendingResult sendLoanRequest(ExternalLendingRequest req, Department ctx, UserAuthentication currentAuth) {
		// External lending skips the security manager and only checks that the logged-in user is
		// the requester named in the request. Anyone else gets AccessDeniedException.
		AccessDeniedException.throwIfNot(currentAuth.getActiveUser().equals(req.getRequester()));
		return externalLendingService.lend(new ExternalLendingCommand(req.getExternalLoanRecordId(), req.getRequester(), ctx));
	}

	public void cancelWaitingLoan(Loan item, Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(LoanSecurityActions.LOAN_CANCEL, currentAuth, ctx, item);
        cancellationService.cancelWaitingLoan(item, ctx, currentAuth);
	}

	public void sendMvsRequestForRemoteDocument(PassiveMvsRequestCommand command, Department ctx, UserAuthentication currentAuth) {
		// Permission is checked against the command's requester rather than the command itself,
		// unlike the local-book MVS overload.
		securityManager.throwIfCannot(LoanSecurityActions.LOAN_REQUEST_MVS_REMOTE_BOOK, currentAuth, ctx, command.getRequester());
		mvsRequestSaver.saveRemoteDocumentRequest(command);
	}

	/**
	 * Remembers the input order by id before the parallel stream, because sorted later uses these
	 * ids to put the results back in the caller's order. The per-loan loaders are called from
	 * several threads at once. The returned list is unmodifiable.
	 */
	public List<Loan> decorateWithUserSpecificData(List<Loan> loans, Department ctx, UserAuthentication currentAuth) {
		val sortedIds = ListUtil.getListOfIds(loans);
		return loans.parallelStream()
				.map(loan -> {
					val renewability = getRenewability(loan, ctx, currentAuth);
					val cancelability = getCancelability(loan, ctx, currentAuth);
					val quantity = getQuantity(loan, currentAuth);
					// Stays null for every loan type except TIMESLOT, so the proxy receives
					// occupations only where they apply.
					List<TimeslotOccupation> timeslotOccupations = null;
					if (LoanType.TIMESLOT.equals(loan.getLoanType())) {
						// Occupations are looked up by the realization id inside the loan id, not
						// by the whole id.
						timeslotOccupations = getTimeslotOCSlotOccupation(loan.getId().getLoanRealizationId());
					}
					// Cast so the stream's element type is Loan, which lets the id comparator and
					// the List<Loan> return type fit.
					return (Loan) new LoanFrontendProxy(loan, renewability, cancelability, quantity, timeslotOccupations);
				})
                .sorted(ComparatorForExplicitIdSorting.forIdentified(sortedIds))
				.collect(Collectors.toUnmodifiableList());
	}
	
	private Renewability getRenewability(Loan loan, Department ctx, UserAuthentication currentAuth) {
		// A loan with a nonzero queue number gets no renewability at all (null), and the
		// renewability service is not called.
		if (loan.getQueueNumber() != 0) return null;
		val command = new RenewabilityCommand(loan, ctx, currentAuth);
		return renewabilityService.getRenewability(command);
	}
	
	private Cancelability getCancelability(Loan loan, Department ctx, UserAuthentication currentAuth) {
		return cancelabilityService.getCancelability(loan, ctx, currentAuth);
	}
	
	private Integer getQuantity(Loan loan, UserAuthentication currentAuth) {
		return loanQuantityLoader.get(loan);
	}

	/**
	 * Loads every occupation recorded for the given realization id.
	 */
	private List<TimeslotOccupation> getTimeslotOCSlotOccupation(Integer loanId) {
		return this.timeslotOccupationLoader.getAllForLoanId(loanId);
	}
}
