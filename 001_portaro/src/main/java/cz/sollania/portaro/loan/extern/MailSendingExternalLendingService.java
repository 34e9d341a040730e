/*
 * Wraps another ExternalLendingService: the delegate performs the lend, and afterwards a notice
 * mail is sent to the reader. The mail is rendered from a template filled with the loaded external
 * record and the reader's data, in the reader's resolved locale. Any failure while sending is
 * logged and swallowed, so the delegate's result is still returned. If the delegate throws, no
 * mail is attempted.
 */
package cz.sollania.portaro.loan.extern;

import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.mail.From;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.RawBodyMailSendCommand;
import cz.sollania.portaro.mail.To;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.Templates;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.BasicUserImpl;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.locale.UserLocaleResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class MailSendingExternalLendingService implements ExternalLendingService {

    /**
     * Performs the actual lend; its result is returned unchanged.
     */
    @NonNull
    private final ExternalLendingService delegate;
    @NonNull
    private final MailService mailService;
    @NonNull
    private final TemplateEngine templateEngine;
    @NonNull
    private final UserLocaleResolver userLocaleResolver;

    /**
     * Reloads the record to get its name, URL and type for the mail.
     */
    @NonNull
    private final ByIdLoadable<ExternalLoanRecord, Integer> externalLoanRecordLoader;

    @Override
    public ExternalLendingResult lend(ExternalLendingCommand command) {
        // Mail is sent only after the delegate returns normally; an exception from the delegate
        // skips it.
        ExternalLendingResult result = delegate.lend(command);
        sendMail(command);
        return result;
    }

    private void sendMail(ExternalLendingCommand command) {
        User reader = command.requester();
        try {
            // A null or blank email ends mailing with a warning; the lend itself still counts as
            // done.
            if (StringUtil.isNullOrBlank(reader.getEmail())) {
                log.warn(String.format("Reader's (%s) email is not set, email is not sent", reader));
                return;
            }

            Locale locale = userLocaleResolver.resolveLocale(reader, command.department());
            ExternalLoanRecord externalRecord = externalLoanRecordLoader.getById(
                    command.externalLoanRecordId());

            Map<String, Object> templateModel = new HashMap<>();
            // The template reads this model under the key "notice". The id is cast to Integer; a
            // ClassCastException there is caught below like any other mail error.
            templateModel.put("notice", new ExternalLoanReadyMailTemplateModel(
                    new BasicUserImpl((Integer) command.requester().getId(), command.requester().getPrintableName()),
                    command.requester().getEmail(),
                    externalRecord.getRemoteDocumentName(),
                    externalRecord.getRemoteDocumentUrl(),
                    externalRecord.getType()
            ));

            // Rendered with an anonymous authentication in the command's department and the
            // resolved locale.
            String body = templateEngine.build(
                    Templates.TEMPLATE_EXTERNAL_LOAN_READY_MAIL, CurrentAuth.createAsAnonymous(),
                    command.department(), templateModel, locale);

            // The subject message takes the document name as its only argument.
            mailService.sendRawBodyMail(
                    new RawBodyMailSendCommand(command.department(), From.system(), To.user(reader),
                            Texts.ofArgumentedMessageCoded("loan.external.MailSubject",
                                    new Object[] { externalRecord.getRemoteDocumentName() }),
                            body, List.of() // no attachments
                    ));

        } catch (Exception e) {
            // Catches every Exception, so mail problems never reach the caller of lend.
            log.error(String.format("Error while sending external loan success email to %s.", reader), e);
        }
    }

    @RequiredArgsConstructor
    @Data
    public static final class ExternalLoanReadyMailTemplateModel {

        private final BasicUser lender;
        private final String lenderEmail;
        private final String documentName;
        private final String documentUrl;
        private final String type;
    }

}
