/*
 * Renders the verification mail body from a template, using a model that holds the code and the
 * link. It then mails that body from the system sender to the command's user in the current
 * department. It reports the email channel as used.
 */
package cz.sollania.portaro.auth.sidechannel;

import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.mail.From;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.RawBodyMailSendCommand;
import cz.sollania.portaro.mail.To;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.user.locale.UserLocaleResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Send mail.
 */
@RequiredArgsConstructor
public class MailVerificationDataSender implements VerificationDataSender {

    @NonNull private final MailService mailService;
    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final UserLocaleResolver userLocaleResolver;

    @Override
    public List<VerificationDataSendChannel> send(@NonNull final VerificationDataSendCommand command) {
        // These keys are the names the mail template reads. Renaming one breaks the rendered mail.
        final Map<String, Object> model = new HashMap<>();
        model.put("verificationCode", command.getSideChannelCode());
        model.put("verificationLink", command.getSideChannelLink());

        // The body is rendered as an anonymous user, in the locale resolved for the recipient and
        // department, so no login session is needed.
        final String body = templateEngine.build(SideChannelAuthConstants.TEMPLATE_MAIL, CurrentAuth.createAsAnonymous(), command.getCurrentDepartment(), model, userLocaleResolver.resolveLocale(command.getUser(), command.getCurrentDepartment()));

        // The subject is a message code, so the text is localized by whatever resolves `Texts`.
        // The last argument is an empty list.
        mailService.sendRawBodyMail(new RawBodyMailSendCommand(
                command.getCurrentDepartment(),
                From.system(),
                To.user(command.getUser()),
                Texts.ofMessageCoded("login.sidechannelauthlinkmail.mail.subject"),
                body,
                List.of()
        ));

        // EMAIL is reported once `sendRawBodyMail` returns without throwing.
        return List.of(VerificationDataSendChannel.EMAIL);
    }

}
