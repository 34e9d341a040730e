/*
 * Sends the loan-ready notice as an e-mail to the waiting user. The loan's document is converted
 * into a viewable record using the department's default locale. The loan and that record form the
 * model for the loan-ready mail template, and the rendered body is sent through the mail service
 * with the record's name in the subject. Success is reported as MailSentOK, which
 * FinishedLoanReadyNoticeSendResponse turns into the mail-sent message.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.mail.From;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.NonspecificMailSendCommand;
import cz.sollania.portaro.mail.To;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.Templates;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Odesílač e-mailového oznámení.
 */
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class LoanReadyNoticeMailSender implements LoanReadyNoticeSender {

    @NonNull TemplateEngine templateEngine;
    @NonNull MailService mailService;
    @NonNull ContextualProvider<Department, Locale> defaultLocaleProvider;
    @NonNull ViewableItemsTypedConverter<cz.sollania.portaro.record.Record, ViewableRecord> recordsToViewableRecordsConverter;

    @Override
    public LoanReadyNoticeSendResult send(LoanReadyNotice notice) {
        // The department's default locale is used for the record conversion, not a locale passed
        // by the caller.
        Locale locale = defaultLocaleProvider.getOn(notice.ctx());
        ViewableRecord viewableRecord = recordsToViewableRecordsConverter.convertSingle(notice.waitingLoan().getDocument(), notice.currentAuth(), notice.ctx(), locale);

        Map<String, Object> model = new HashMap<>();
        model.put("loan", notice.waitingLoan());
        model.put("record", viewableRecord);

        var body = templateEngine.build(Templates.TEMPLATE_LOAN_READY_MAIL, notice.currentAuth(), notice.ctx(), model);

        mailService.sendRawBodyMail(
                createMail(notice, viewableRecord, body)
        );

        // MailSentOK is returned only after sendRawBodyMail returns; an exception from it
        // propagates instead.
        return new MailSentOK();
    }

    private NonspecificMailSendCommand createMail(LoanReadyNotice notice, ViewableRecord viewableRecord, String body) {
        // A null record name gives an empty title in the subject instead of the text null.
        return new NonspecificMailSendCommand("LOAN_LOAN_READY_NOTICE", notice.ctx(), From.system(), To.user(notice.waitingUser()), Texts.ofNative(String.format("Titul %s připraven k vypůjčení", Objects.toString(viewableRecord.getName(), ""))), body, List.of(), notice.currentAuth());
    }

    public record MailSentOK() implements LoanReadyNoticeSendResult {
    }

}
