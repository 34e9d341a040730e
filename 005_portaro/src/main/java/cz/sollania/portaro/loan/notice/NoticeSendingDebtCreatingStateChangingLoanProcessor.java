/*
 * Handles a ready loan in three fixed steps: send the notice, charge the fee, then change the loan
 * state, and collect all three results.
 */
package cz.sollania.portaro.loan.notice;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class NoticeSendingDebtCreatingStateChangingLoanProcessor implements LoanReadyProcessor {

	@NonNull
	private final LoanReadyNoticeSender loanReadyNoticeSender;
	@NonNull
	private final ExemplarAwareLoanStateChanger loanStateChanger;
	@NonNull
	private final LoanReadyNoticeSendDebtCreator loanReadyNoticeSendDebtCreator;

	@NonNull
	@Override
	public LoanReadyProcessingResult process(@NonNull LoanReadyNotice notice) {
		LoanReadyNoticeSendResult sendResult = loanReadyNoticeSender.send(notice);
		// A send reported as SendingError still lets both later steps run; only an exception
		// thrown from a step stops the steps after it.
		LoanReadyNoticeSendDebtCreator.DebtCreationResult debtCreationResult = loanReadyNoticeSendDebtCreator.addDebt(notice);
		// Debt creation reads the waiting loan's state to pick the fee, so it runs before this
		// step.
		ExemplarAwareLoanStateChanger.LoanStateChangeResult loanStateChangeResult = loanStateChanger.orderOrReservationStateChange(notice.waitingLoan(), notice.ctx());
		return new LoanReadyProcessingResult(sendResult, debtCreationResult, loanStateChangeResult);
	}
}
