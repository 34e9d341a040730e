/*
 * Sends a loan-ready notice as an SMS. The loaned document is converted into a display record and
 * put into a model together with the loan. The model is rendered with the loan-ready SMS template
 * for the current department. The text is then sent from the active user of the current
 * authentication to the waiting user.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.record.ExportingRecord;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.sms.SmsSender;
import cz.sollania.portaro.sms.SmsSenderCommand;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.Templates;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class LoanReadyNoticeSmsSender implements LoanReadyNoticeSender {

    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final SmsSender smsSender;
    @NonNull private final Converter<Record, ExportingRecord> recordToViewableRecordConverter;

    @Override
    public ActionResponse send(LoanReadyNotice notice) {
        ExportingRecord viewableRecord = recordToViewableRecordConverter.convert(notice.waitingLoan().getDocument());

        // The template reads the loan under the key "loan" and the converted document under the
        // key "record".
        Map<String, Object> model = new HashMap<>();
        model.put("loan", notice.waitingLoan());
        model.put("record", viewableRecord);

        String content = templateEngine.build(Templates.TEMPLATE_LOAN_READY_SMS, notice.currentDepartment(), model);

        // The same department and authentication that the template used also go into the command.
        smsSender.send(SmsSenderCommand.createCommon(notice.currentAuth().getActiveUser(), notice.waitingUser(), notice.currentDepartment(), notice.currentAuth(), content));

        // This point is reached only after send returns. An exception from converting, templating
        // or sending propagates, and then no response is built.
        return new FinishedActionResponse(Texts.ofMessageCoded("mail.MailWasSuccessfullySent"));
    }

}
