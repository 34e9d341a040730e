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
import cz.sollania.portaro.user.edit.request.UserSaveRequest;
import cz.sollania.portaro.user.locale.UserLocaleResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Decorator that mails a registration-success message with an activation link after a
 * self-registration has been saved.
 */
@Slf4j
@AllArgsConstructor
public class FullRegistrationMailSendingDecoratorReaderSaver implements Saver<UserSaveRequest<?>> {

    @NonNull
    private final Saver<UserSaveRequest<?>> delegate;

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
    public void save(UserSaveRequest<?> req) {
        // Saving first ensures the mail is only sent once the delegate succeeded and the person
        // has persisted data for the link.
        delegate.save(req);
        var selfRegistration = !req.currentAuth().isEvided() && req.creation() && req.user() instanceof Person;
        if (selfRegistration) {
            // The cast holds because selfRegistration already required the user to be a Person.
            sendEmail((UserSaveRequest<Person>) req);
        }
    }

    private void sendEmail(UserSaveRequest<Person> req) {
        var person = req.user();
        try {
            // Without an email the registration still succeeds; only a warning is logged.
            if (StringUtil.isNullOrBlank(person.getEmail())) {
                log.warn(String.format("Reader's (%s) email is not set, email is not sent", person));
                return;
            }
            var locale = userLocaleResolver.resolveLocale(person);
            Map<String, Object> tm = new HashMap<>();
            tm.put("person", person);
            // Null when the person has no login-way identifier; the template must tolerate that.
            tm.put("loginPropertyValue", personLoginIdentifierValueProvider.getFirstLoginWayIdentifierValue(req.currentDepartment(), person).orElse(null));
            tm.put("activation", userActivationLinkService.createLink(req.currentDepartment(), person));
            var body = templateEngine.build(Templates.TEMPLATE_USER_REGISTRATION_SUCCESS_MAIL, req.currentDepartment(), tm, locale);
            var cmd = new RawBodyMailSendCommand(req.currentDepartment(), From.system(), To.user(person), Texts.ofMessageCoded("registrace.full.MailSubject"), body, List.of());
            mailService.sendRawBodyMail(cmd);
        } catch (UnsupportedOperationException e) {
            log.error("Error while sending registration-success email to {}.", person, e);
        }
    }

}
