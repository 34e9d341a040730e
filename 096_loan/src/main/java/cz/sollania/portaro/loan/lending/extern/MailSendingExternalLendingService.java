/*
 * Decorates a lending service: it lends through the delegate first and, only for external commands
 * that returned normally, emails the reader a message built from the external record's document
 * name, link and type. The mail is rendered from a template in the reader's locale and sent from
 * the system address; any failure while building or sending it is logged and swallowed, so the
 * caller gets the delegate's result either way.
 */
package cz.sollania.portaro.loan.lending.extern;

import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.extern.ExternalLoanRecord;
import cz.sollania.portaro.loan.lending.LendingService;
import cz.sollania.portaro.loan.lending.command.ExternalLendingCommand;
import cz.sollania.portaro.loan.lending.command.LendingCommand;
import cz.sollania.portaro.loan.lending.result.LendingResult;
import cz.sollania.portaro.mail.From;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.RawBodyMailSendCommand;
import cz.sollania.portaro.mail.To;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.Templates;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.locale.UserLocaleResolver;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Po uspesnem externim pujceni (e-kniha apod.) posle ctenari mail s odkazem na dokument. Selhani
 * mailu pujceni neovlivni.
 */
@RequiredArgsConstructor
@Slf4j
public class MailSendingExternalLendingService implements LendingService {

    @NonNull private final LendingService delegate;
    @NonNull private final MailService mailService;
    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final UserLocaleResolver userLocaleResolver;
    @NonNull private final ByIdLoadable<ExternalLoanRecord, Integer> externalLoanRecordLoader;
    @NonNull private final ContextualLocaleLocalizer<Department> localizer;

    @Override
    public @NonNull LendingResult lend(@NonNull LendingCommand command) {
        // If the delegate throws, the exception propagates and no mail is sent.
        LendingResult result = delegate.lend(command);
        if (command instanceof ExternalLendingCommand external) {
            sendMail(external);
        }
        return result;
    }

    private void sendMail(ExternalLendingCommand command) {
        BasicUser lender = command.lender();
        // The try also covers locale resolution and record loading, so an exception there ends in
        // a log entry, not a failed lending.
        try {
            Locale locale = userLocaleResolver.resolveLocale(lender, command.ctx());
            ExternalLoanRecord externalRecord = externalLoanRecordLoader.getById(command.externalLoanRecordId());
            // Map.of rejects null values, so a null document name, URL, type or localized name
            // throws NullPointerException here and the mail is skipped through the catch.
            Map<String, Object> templateModel = Map.of("notice", Map.of(
                    "lender", lender,
                    "lenderName", localizer.localize(lender.getText(), command.ctx()),
                    "documentName", externalRecord.getRemoteDocumentName(),
                    "documentUrl", externalRecord.getRemoteDocumentUrl(),
                    "type", externalRecord.getType()
            ));
            // Rendered with an anonymous authentication rather than the command's, in the reader's
            // resolved locale.
            String body = templateEngine.build(Templates.TEMPLATE_EXTERNAL_LOAN_READY_MAIL, CurrentAuth.createAsAnonymous(), command.ctx(), templateModel, locale);
            // The subject is a localized message with the document name as argument; no
            // attachments are sent.
            mailService.sendRawBodyMail(new RawBodyMailSendCommand(command.ctx(), From.system(), To.user(lender),
                    Texts.ofArgumentedMessageCoded("loan.external.MailSubject", externalRecord.getRemoteDocumentName()),
                    body, List.of()));
        } catch (Exception e) {
            // lender fills the placeholder and e is the trailing throwable, so SLF4J logs the
            // stack trace.
            log.error("Error while sending external loan success email to {}.", lender, e);
        }
    }
}
