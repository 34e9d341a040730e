/*
 * Maps a notice sending result to a user-facing action response. A sent mail or SMS yields a
 * success message, and a sending error yields an error response carrying its last error. Any other
 * result falls back to a plain OK.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponseWithText;
import cz.sollania.portaro.conversation.ExceptionedFinishedResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;

import lombok.NonNull;

/**
 * Převede výsledek odesílání avíza na odpověď pro uživatele.
 */
public class FinishedLoanReadyNoticeSendResponse  {

    @NonNull
    public static ActionResponseWithText noticeSenderResultToResponse(@NonNull LoanReadyNoticeSendResult result) {
        return switch (result) {
            case LoanReadyNoticeMailSender.MailSentOK ok -> new FinishedActionResponse(Texts.ofMessageCoded("mail.MailWasSuccessfullySent"));
            case LoanReadyNoticeSmsSender.SmsSentOK ok -> new FinishedActionResponse(Texts.ofMessageCoded("sms.SmsWasSuccessfullySent"));
            case LoanReadyNoticeSendResult.SendingError err -> new ExceptionedFinishedResponse(err.lastError());
            // Result types not matched above land here instead of failing.
            default -> FinishedActionResponse.ok();
        };
    }

}
