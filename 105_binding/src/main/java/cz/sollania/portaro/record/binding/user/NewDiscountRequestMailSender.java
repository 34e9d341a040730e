/*
 * Emails a per-department notification address when a user asks for a discount. send looks up the
 * address for the command's department. If one is set, it renders the discount request template
 * with the user in the model and mails the output from the system sender. If none is set, it only
 * logs. The subject carries the user's generated name, and the recipient's locale is forced to the
 * department's default locale.
 */
package cz.sollania.portaro.record.binding.user;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.mail.From;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.NonspecificMailSendCommand;
import cz.sollania.portaro.mail.To;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.UserStringGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.jspecify.annotations.Nullable;

@Slf4j
@RequiredArgsConstructor
public class NewDiscountRequestMailSender {

    @NonNull
    private final TemplateEngine templateEngine;
    @NonNull
    private final MailService mailService;
    @NonNull
    private final UserStringGenerator prettyUserNameGenerator;
    @NonNull
    private final ContextualProvider<Department, @NonNull Locale> defaultLocaleProvider;
    /**
     * Per-department setting that may be null, meaning no notification address is configured for
     * that department.
     */
    @NonNull
    private final ContextualProvider<Department, @Nullable String> newDiscountRequestNotificationEmail;


    public void send(SendNewDiscountNotificationCommand command) {
        val notificationAddress = newDiscountRequestNotificationEmail.getOn(command.ctx());

        // A missing address is not an error: send returns normally after an info log, so callers
        // such as UserFilesSaver carry on.
        if (notificationAddress != null) {
            Map<String, Object> model = new HashMap<>();
            // The template reads the user under the key "user", so renaming this key needs a
            // matching template change.
            model.put("user", command.user());
            val body = templateEngine.build(UserConstants.Template.TEMPLATE_DISCOUNT_REQUEST, command.currentAuth(), command.ctx(), model);
            mailService.sendRawBodyMail(createMail(notificationAddress, command, body));
        } else {
            log.info("Email could not be sent because notification email address was not set.");
        }
    }

    private NonspecificMailSendCommand createMail(String toEmail, SendNewDiscountNotificationCommand command, String body) {
        // The mail has no attachments (empty list) and is sent with the caller's authentication.
        // The subject is a fixed Czech sentence whose %s is replaced by the user's generated name.
        return new NonspecificMailSendCommand(
                "COMMON",
                command.ctx(),
                From.system(),
                To.emailWithForcedLocale(toEmail, defaultLocaleProvider.getOn(command.ctx())),
                Texts.ofNative("Uživatel %s požádal o slevu.".formatted(prettyUserNameGenerator.generate(command.user()))),
                body,
                List.of(),
                command.currentAuth()
        );
    }
}
