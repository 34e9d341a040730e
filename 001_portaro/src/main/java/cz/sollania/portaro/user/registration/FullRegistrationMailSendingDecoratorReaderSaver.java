/*
 * Sends a registration-success email once the wrapped saver has stored a reader who registered
 * themselves. A save counts as self-registration when its authentication is not evided, the user
 * was not persisted before saving, and the user is a Person. The body comes from the
 * registration-success template, filled with the person, their first login identifier value and an
 * activation link. It is rendered in the person's resolved locale and sent from the system address
 * to the person.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.mail.From;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.RawBodyMailSendCommand;
import cz.sollania.portaro.mail.To;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.Templates;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.command.UserSaveCommand;
import cz.sollania.portaro.user.locale.UserLocaleResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class FullRegistrationMailSendingDecoratorReaderSaver implements Saver<UserSaveCommand<?>, User> {

    @NonNull
    private final Saver<UserSaveCommand<?>, User> delegate;

    @NonNull
    private final TemplateEngine templateEngine;

    @NonNull
    private final UserLocaleResolver userLocaleResolver;

    @NonNull
    private final MailService mailService;

    @NonNull
    private final UserActivationLinkService userActivationLinkService;

    @NonNull
    private final PersonLoginIdentifierValueProvider personLoginIdentifierValueProvider;

    @Override
    public @NonNull User save(@NonNull UserSaveCommand<?> req) {
        // Creation is read before saving, as the save gives the user its id.
        var creation = !DataUtils.isPersisted(req.user());
        User saved = delegate.save(req);
        var selfRegistration = !req.currentAuth().isEvided() && creation && req.user() instanceof Person;
        if (selfRegistration) {
            // The cast holds because the user was just checked to be a Person.
            sendEmail((UserSaveCommand<Person>) req);
        }
        // The stored user is returned whether the mail was sent, skipped or failed.
        return saved;
    }

    private void sendEmail(UserSaveCommand<Person> req) {
        var person = req.user();
        try {
            // Without an email address the registration still succeeds, and only a warning is
            // logged.
            if (StringUtil.isNullOrBlank(person.getEmail())) {
                log.warn(String.format("Reader's (%s) email is not set, email is not sent", person));
                return;
            }
            var locale = userLocaleResolver.resolveLocale(person, req.ctx());
            Map<String, Object> tm = new HashMap<>();
            tm.put("person", person);
            // This value is null when the person has no login identifier value.
            tm.put("loginPropertyValue", personLoginIdentifierValueProvider.getFirstLoginWayIdentifierValue(req.ctx(), person).orElse(null));
            tm.put("activation", userActivationLinkService.createLink(req.ctx(), person));
            var body = templateEngine.build(Templates.TEMPLATE_USER_REGISTRATION_SUCCESS_MAIL, req.currentAuth(), req.ctx(), tm, locale);
            var cmd = new RawBodyMailSendCommand(req.ctx(), From.system(), To.user(person), Texts.ofMessageCoded("registrace.full.MailSubject"), body, List.of());
            mailService.sendRawBodyMail(cmd);
        } catch (UnsupportedOperationException e) {
            log.error("Error while sending registration-success email to {}.", person, e);
        }
    }

}
