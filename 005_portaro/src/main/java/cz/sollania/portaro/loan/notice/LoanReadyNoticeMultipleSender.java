/*
 * Sends one notice through every target in list order, catching each RuntimeException so later
 * targets still run, and folds all outcomes into a single result.
 */
package cz.sollania.portaro.loan.notice;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class LoanReadyNoticeMultipleSender implements LoanReadyNoticeSender {

	public record MultipleSendStatus() implements LoanReadyNoticeSendResult {}

	@NotEmpty
	@NonNull
	private final List<LoanReadyNoticeSender> targets;

	@Override
	public LoanReadyNoticeSendResult send(LoanReadyNotice notice) {
		// a failing target does not stop the others; only the last failure is reported
		RuntimeException lastError = null;
		for (LoanReadyNoticeSender sender : targets) {
			try {
				// The target's own returned result is discarded, so only a thrown exception counts
				// as a failure here.
				sender.send(notice);
			} catch (RuntimeException e) {
				lastError = e;
			}
		}
		if (lastError == null) {
			return new MultipleSendStatus();
		} else {
			return new LoanReadyNoticeSendResult.SendingError(lastError);
		}
	}

}
