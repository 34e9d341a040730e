/*
 * Sends one notice to each sender in list order and gathers every outcome into a
 * FinishedMultipleSenderLoanCompositeResponse, whose text is that of the last sender's response.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.ExceptionedFinishedResponse;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class LoanReadyNoticeMultipleSender implements LoanReadyNoticeSender {
    private final @NonNull List<LoanReadyNoticeSender> targets;

    @Override
    public ActionResponse send(final LoanReadyNotice notice) {
        List<ActionResponse> actionResponses = targets.stream()
                .map(loanReadyNoticeSender -> {
                    try {
                        return loanReadyNoticeSender.send(notice);
                    }
                    catch (RuntimeException e) {
                        // Catching here keeps one failing sender from stopping the rest; its
                        // RuntimeException becomes that sender's entry in the list.
                        return new ExceptionedFinishedResponse(e);
                    }
                })
                .toList();
        return new FinishedMultipleSenderLoanCompositeResponse(actionResponses);
    }
}
