/*
 * Notifies the waiting user by email that a loan is ready. The loan's document is converted to an
 * ExportingRecord, and the loan and that record are rendered through the loan-ready mail template
 * for the current department. The resulting body is sent as a raw-body mail built by createMail,
 * whose subject embeds the record's name.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.mail.From;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.RawBodyMailSendCommand;
import cz.sollania.portaro.mail.To;
import cz.sollania.portaro.record.ExportingRecord;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.Templates;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class LoanReadyNoticeMailSender implements LoanReadyNoticeSender {
    private final @NonNull TemplateEngine templateEngine;
    private final @NonNull MailService mailService;
    private final @NonNull Converter<cz.sollania.portaro.record.Record, ExportingRecord> recordToViewableRecordConverter;

    @Override
    public ActionResponse send(LoanReadyNotice notice) {
        // The converted record serves twice: as the template's "record" entry and as the source of
        // the title name in the subject.
        ExportingRecord viewableRecord = recordToViewableRecordConverter.convert(notice.waitingLoan().getDocument());

        Map<String, Object> model = new HashMap<>();
        model.put("loan", notice.waitingLoan());
        model.put("record", viewableRecord);

        String body = templateEngine.build(Templates.TEMPLATE_LOAN_READY_MAIL, notice.currentDepartment(), model);

        mailService.sendRawBodyMail(createMail(notice, viewableRecord, body));
        // The success response is built only after sendRawBodyMail returns; an exception from it
        // propagates to the caller.
        return new FinishedActionResponse(Texts.ofMessageCoded("mail.MailWasSuccessfullySent"));
    }

    private RawBodyMailSendCommand createMail(LoanReadyNotice notice, ExportingRecord viewableRecord, String body) {
        // The mail goes from the system sender to the waiting user, in the current department's
        // context, with no attachments.
        return new RawBodyMailSendCommand(
                notice.currentDepartment(),
                From.system(),
                To.user(notice.waitingUser()),
                Texts.ofNative(String.format("Titul %s připraven k vypůjčení",viewableRecord.getName())),
                body,
                List.of()
        );
    }

}
