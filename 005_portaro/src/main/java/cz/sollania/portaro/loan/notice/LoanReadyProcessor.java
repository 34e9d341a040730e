/*
 * Contract for fully handling one ready-loan notice and returning every step's outcome.
 */
package cz.sollania.portaro.loan.notice;

import lombok.NonNull;

public interface LoanReadyProcessor {
	@NonNull LoanReadyProcessingResult process(@NonNull LoanReadyNotice notice);
}
