/*
 * Sends a raw-body mail by translating a RawBodyMailSendCommand into a Department-scoped Mail and
 * passing it to the Mailer. The sender and each recipient are resolved by switching on their
 * descriptor type, which picks a custom value, a user's contact email or an address configured for
 * the department. The subject is localized in the first recipient's locale, and attachments are
 * streamed from secured storage into temporary files. Because all resolution happens while the
 * Mail is built, a missing address or user fails with an exception before mailer.send is reached.
 */
package cz.sollania.portaro.mail;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.ToTempFileInDirectorySavingFileStreamReader;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.mail.Mail;
import cz.sollania.portaro.commons.mail.Mailer;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.locale.UserLocaleResolver;

import jakarta.validation.Valid;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;
import org.springframework.validation.annotation.Validated;

@RequiredArgsConstructor
@Validated
public class MailerMailService implements MailService {

    @NonNull
    private final Mailer<Department> mailer;
    @NonNull
    private final ContactManager contactManager;
    @NonNull
    private final ContextualProvider<Department, Locale> defaultLocaleProvider;
    @NonNull
    private final UserLocaleResolver userLocaleResolver;
    @NonNull
    private final FileDataStreamer securedFileDataStreamer;
    @NonNull
    private final Translator<Department> translator;
    @NonNull
    private final ContextualProvider<Department, String> systemEmailProvider;
    /**
     * Per-department address used for LENDING_ADMIN recipients.
     */
    @NonNull
    private final ContextualProvider<Department, String> lendingAdminEmail;

    @Override
    public void sendRawBodyMail(@NonNull @Valid RawBodyMailSendCommand command) {
        Mail<Department> mail = mapRawBodyMailSendCommandToMail(command);

        mailer.send(mail);
    }

    /**
     * Only the first recipient's locale is used for the subject, so a mail to several recipients
     * has one subject language. An empty recipient collection makes findFirst().get() throw
     * NoSuchElementException. The body is passed through unlocalized.
     */
    private Mail<Department> mapRawBodyMailSendCommandToMail(RawBodyMailSendCommand command) {
        return new Mail<>(
                command.getDepartment(),
                resolveSenderName(command.getSender()),
                resolveSenderEmail(command.getSender(), command.getDepartment()),
                resolveRecipientEmails(command.getRecipients(), command.getDepartment()),
                localize(command.getSubject(), command.getDepartment(), resolveLocale(command.getRecipients().stream().findFirst().get())),
                command.getBody(),
                getTempFiles(ListUtil.notNullList(command.getAttachments()))
        );
    }

    /**
     * Each attachment id is streamed into a new handler that writes it to a temporary file, and
     * the files are returned in the same order as the resources.
     */
    private List<File> getTempFiles(List<? extends Identified<Long>> resources) {
        return ListUtil.convert(resources, resource -> {
            ToTempFileInDirectorySavingFileStreamReader handler = new ToTempFileInDirectorySavingFileStreamReader();
            securedFileDataStreamer.streamData(resource.getId(), handler);
            return handler.getFile();
        });
    }

    /**
     * A null locale falls back to the department's default locale.
     */
    private String localize(@NonNull Text text, @NonNull Department department, @Nullable Locale nullableLocale) {
        Locale locale = Optional.ofNullable(nullableLocale)
                .orElseGet(() -> defaultLocaleProvider.getOn(department));

        return text.localize(translator, department, locale);
    }

    /**
     * The department used here comes from the recipient, not from the command.
     * Objects.requireNonNull turns a missing user or department into a NullPointerException.
     */
    private Locale resolveLocale(To recipient) {
        return switch (recipient.getType()) {
            case CUSTOM -> resolveLocale(recipient.getLocale(), recipient.getDepartment());
            case OF_USER -> userLocaleResolver.resolveLocale(Objects.requireNonNull(recipient.getUser()));
            case SYSTEM, LENDING_ADMIN -> defaultLocaleProvider.getOn(Objects.requireNonNull(recipient.getDepartment()));
        };
    }

    /**
     * For example, a CUSTOM recipient with a null locale and department D gets
     * defaultLocaleProvider.getOn(D); if the department is also null, requireNonNull throws.
     */
    private Locale resolveLocale(@Nullable Locale locale, @Nullable Department fallbackDepartment) {
        if (locale != null) {
            return locale;
        }

        return defaultLocaleProvider.getOn(Objects.requireNonNull(fallbackDepartment));
    }

    /**
     * A SYSTEM sender gets a null name, so the Mail carries only the system address.
     */
    @Nullable
    private String resolveSenderName(From sender) {
        return switch (sender.getType()) {
            case CUSTOM -> sender.getSenderName();
            case SYSTEM -> null;
        };
    }

    /**
     * SYSTEM uses the command department's system email, which must be configured or
     * getSystemEmail throws.
     */
    private String resolveSenderEmail(From sender, Department department) {
        return switch (sender.getType()) {
            case CUSTOM -> sender.getSenderEmail();
            case SYSTEM -> getSystemEmail(department);
        };
    }

    /**
     * Collecting into a Set drops duplicates, so a CUSTOM recipient given the system address plus
     * a SYSTEM recipient yield one entry. An OF_USER recipient without an email throws
     * IllegalStateException and aborts the whole send.
     */
    private Set<String> resolveRecipientEmails(Collection<To> recipients, Department department) {
        return recipients.stream()
                .map(recipient -> {
                    switch (recipient.getType()) {
                        case CUSTOM:
                            return Objects.requireNonNull(recipient.getEmail());
                        case OF_USER:
                            BasicUser user = Objects.requireNonNull(recipient.getUser());
                            return contactManager.getEmail(user)
                                    .orElseThrow(() -> new IllegalStateException(String.format("User %s has not any email, cannot send.", user)));
                        case SYSTEM:
                            return getSystemEmail(department);
                        case LENDING_ADMIN:
                            return getLendingAdminEmail(department);
                    }

                    // Reached only for a type that has no case above, because every listed case
                    // returns.
                    throw new UnsupportedOperationException(String.format("Recipient descriptor type %s is not supported", recipient.getType()));
                })
                .collect(Collectors.toSet());
    }

    /**
     * A null from the provider becomes a NullPointerException carrying this message.
     */
    private String getSystemEmail(Department department) {
        return Objects.requireNonNull(systemEmailProvider.getOn(department), "System email address is not set - cannot send email.");
    }

    private String getLendingAdminEmail(Department department) {
        return Objects.requireNonNull(lendingAdminEmail.getOn(department), "Order's recipient email address is not set - cannot send email.");
    }

}
