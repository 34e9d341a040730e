/*
 * Resolves a mail command into concrete participants: the sender and each recipient become either
 * an internal user or an external address. Department-scoped providers supply the system address,
 * the lending-admin address and the default locale. The subject text is localized once, in the
 * language of the first recipient.
 */
package cz.sollania.portaro.mail;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.locale.UserLocaleResolver;

import jakarta.validation.Valid;

import java.util.Collection;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.lang.Nullable;
import org.springframework.validation.annotation.Validated;

import static java.util.stream.Collectors.toUnmodifiableSet;

@Validated
@AllArgsConstructor
public class MailParticipantSpecifier {

    @NonNull
    private final ContextualProvider<Department, @NonNull Locale> defaultLocaleProvider;

    @NonNull
    private final UserLocaleResolver userLocaleResolver;

    @NonNull
    private final Translator<Department> translator;

    @NonNull
    private final ContextualProvider<Department, @NonNull String> systemEmailProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull String> lendingAdminEmail;

    /**
     * Throws NoSuchElementException when there are no recipients, because of findFirst().get();
     * which recipient is first follows the collection's iteration order, and all recipients share
     * that one localized subject.
     */
    public SpecificMailSendCommand<Department> resolve(@Valid @NonNull NonspecificMailSendCommand command) {
        return new SpecificMailSendCommand<>(command.topic(), resolveSender(command.sender(), command.department()),
                resolveRecipients(command.recipients(), command.department()),
                localize(command.subject(), command.department(), resolveLocale(command.recipients().stream().findFirst().get(), command.department())),
                command.htmlBody(), command.attachments(), command.department(), command.currentAuth());
    }

    private String localize(
            @NonNull Text text, @NonNull Department department,
            @Nullable Locale nullableLocale
    ) {
        // A null locale falls back to the department's default locale.
        Locale locale = Optional.ofNullable(nullableLocale)
                .orElseGet(() -> defaultLocaleProvider.getOn(department));
        return text.localize(translator, department, locale);
    }

    private Locale resolveLocale(To recipient, Department ctx) {
        // CUSTOM recipients use their own locale or, when it is null, the department default;
        // SYSTEM and LENDING_ADMIN always use the default; OF_USER throws NullPointerException if
        // the user is missing.
        return switch (recipient.type()) {
            case CUSTOM -> resolveLocale(recipient.locale(), ctx);
            case SYSTEM, LENDING_ADMIN -> defaultLocaleProvider.getOn(ctx);
            case OF_USER -> userLocaleResolver.resolveLocale(Objects.requireNonNull(recipient.user()), ctx);
        };
    }

    private Locale resolveLocale(@Nullable Locale locale, @NonNull Department fallbackDepartment) {
        if (locale != null) {
            return locale;
        }
        return defaultLocaleProvider.getOn(fallbackDepartment);
    }

    private SpecificEmailParticipant resolveSender(From sender, Department ctx) {
        // Only INTERNAL senders stay internal; a CUSTOM sender keeps its given name, while the
        // SYSTEM sender uses the department's system address with no name.
        return switch (sender.type()) {
            case INTERNAL -> SpecificEmailParticipant.internal(sender.existingInternalUser());
            case CUSTOM -> SpecificEmailParticipant.external(sender.existingEmail(), sender.name());
            case SYSTEM -> SpecificEmailParticipant.external(systemEmailProvider.getOn(ctx), null);
        };
    }

    private Set<SpecificEmailParticipant> resolveRecipients(Collection<To> recipients, Department ctx) {
        // Collected into an unmodifiable set, so equal participants are kept once and a null
        // participant throws NullPointerException.
        return recipients.stream()
                .map(recipient -> resolveRecipient(recipient, ctx))
                .collect(toUnmodifiableSet());
    }

    private SpecificEmailParticipant resolveRecipient(To recipient, Department ctx) {
        // Only OF_USER yields an internal participant; a LENDING_ADMIN recipient, for instance,
        // becomes external, which makes the message-saving service delegate the mail.
        return switch (recipient.type()) {
            case CUSTOM -> SpecificEmailParticipant.external(recipient.existingEmail(), null);
            case SYSTEM -> SpecificEmailParticipant.external(systemEmailProvider.getOn(ctx), null);
            case LENDING_ADMIN -> SpecificEmailParticipant.external(lendingAdminEmail.getOn(ctx), null);
            case OF_USER -> SpecificEmailParticipant.internal(recipient.existingUser());
        };
    }
}
