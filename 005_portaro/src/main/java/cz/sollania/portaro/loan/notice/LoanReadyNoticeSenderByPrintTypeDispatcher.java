/*
 * Routes each notice to the sender mapped to the waiting reader's reservations print type and
 * returns that sender's result unchanged.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.Map;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class LoanReadyNoticeSenderByPrintTypeDispatcher implements LoanReadyNoticeSender {

	@NonNull
	private final Map<PrintType, LoanReadyNoticeSender> printTypeLoanReadyNoticeSenderMap;

	@Override
	public LoanReadyNoticeSendResult send(LoanReadyNotice notice) {
		// The first reader role on the notice's department decides, and having none throws
		// NoSuchElementException.
		PrintType printType = notice.waitingUser().roleStreamOn(ReaderRole.class, notice.ctx()).map(ReaderRole::getReservationsPrintType).findFirst().orElseThrow();
		// A print type with no mapped sender fails with NullPointerException rather than sending
		// nothing.
		LoanReadyNoticeSender loanReadyNoticeSender = Objects.requireNonNull(printTypeLoanReadyNoticeSenderMap.get(printType));
		return loanReadyNoticeSender.send(notice);
	}

}
