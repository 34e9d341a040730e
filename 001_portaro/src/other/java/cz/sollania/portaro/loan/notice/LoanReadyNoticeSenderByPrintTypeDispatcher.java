/*
 * Routes a loan-ready notice to the sender registered for the reservations print type of the
 * waiting user's reader role, and returns that sender's response.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.user.role.reader.PrintType;

import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static java.util.Objects.requireNonNull;

@RequiredArgsConstructor
public class LoanReadyNoticeSenderByPrintTypeDispatcher implements LoanReadyNoticeSender {

    @NonNull
    private final Map<PrintType, LoanReadyNoticeSender> printTypeLoanReadyNoticeSenderMap;

    @Override
    public ActionResponse send(LoanReadyNotice notice) {
        PrintType reservationsPrintType = requireNonNull(notice.waitingUser().getReaderRole().getReservationsPrintType());
        // If the print type is null or has no entry in the map, a NullPointerException is thrown
        // and no sender is called.
        LoanReadyNoticeSender loanReadyNoticeSender = requireNonNull(printTypeLoanReadyNoticeSenderMap.get(reservationsPrintType));
        return loanReadyNoticeSender.send(notice);
    }
}
