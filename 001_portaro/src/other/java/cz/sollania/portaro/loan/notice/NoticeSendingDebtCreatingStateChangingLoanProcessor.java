/*
 * Processes a ready loan in three fixed steps: it sends the notice, records a debt for sending it,
 * and changes the loan's order or reservation state in the current department. The three responses
 * are wrapped, in that order, in one composite response.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.conversation.ActionResponse;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class NoticeSendingDebtCreatingStateChangingLoanProcessor implements LoanReadyProcessor {

    @NonNull private final LoanReadyNoticeSender loanReadyNoticeSender;
    @NonNull private final ExemplarAwareLoanStateChanger loanStateChanger;
    @NonNull private final LoanReadyNoticeSendDebtCreator loanReadyNoticeSendDebtCreator;

    @Override
    public ActionResponse process(final LoanReadyNotice notice) {
        // An exception here stops the later steps, so no debt is recorded and the loan state stays
        // unchanged.
        ActionResponse sendResult = loanReadyNoticeSender.send(notice);
        ActionResponse debtSaveResult = loanReadyNoticeSendDebtCreator.addDebt(notice);
        ActionResponse loanStateChangeResult = loanStateChanger.orderOrReservationStateChange(notice.waitingLoan(), notice.currentDepartment());

        return new FinishedProcessedLoanCompositeResponse(List.of(sendResult, debtSaveResult, loanStateChangeResult));
    }

}
