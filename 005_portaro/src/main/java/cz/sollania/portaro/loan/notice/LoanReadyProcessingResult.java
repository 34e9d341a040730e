/*
 * Bundles the three outcomes of handling one ready loan: notice sending, fee debt creation and
 * loan state change.
 */
package cz.sollania.portaro.loan.notice;

import lombok.NonNull;

public record LoanReadyProcessingResult(
		@NonNull
		LoanReadyNoticeSendResult noticeSendResult,
		@NonNull
		LoanReadyNoticeSendDebtCreator.DebtCreationResult debtCreationResult,
		@NonNull
		ExemplarAwareLoanStateChanger.LoanStateChangeResult loanStateChangeResult) {
}
