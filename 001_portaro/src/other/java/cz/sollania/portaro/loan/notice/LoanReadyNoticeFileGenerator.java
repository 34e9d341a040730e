/*
 * A LoanReadyNoticeSender whose send rejects every notice by throwing
 * UnsupportedOperationException. Inside LoanReadyNoticeMultipleSender that exception is caught and
 * becomes an ExceptionedFinishedResponse.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class LoanReadyNoticeFileGenerator implements LoanReadyNoticeSender {
    private final @NonNull ContextualProvider<Department,@NonNull String> serverUrlProvider;

    @Override
    public ActionResponse send(LoanReadyNotice notice) {
        throw new UnsupportedOperationException("Generování pdf s rezervací není v eVerbisu podporováno");
    }


}
