package cz.sollania.portaro.mail;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Mail recipient before resolution: a user (mailed in the user's locale), a custom address (in the
 * given locale, else the department default), the system address or the lending admin address of
 * the department.
 */
public record To(
        @NonNull Type type,
        @Nullable BasicUser user,
        @Nullable String email,
        @Nullable Locale locale
) {

    public enum Type {
        OF_USER,
        CUSTOM,
        SYSTEM,
        LENDING_ADMIN
    }

    public static To user(@NonNull BasicUser user) {
        return new To(Type.OF_USER, user, null, null);
    }

    public static List<To> users(@NonNull Collection<? extends BasicUser> users) {
        return users.stream().map(To::user).toList();
    }

    public static To email(@NonNull String email) {
        return new To(Type.CUSTOM, null, email, null);
    }

    public static To emailWithForcedLocale(@NonNull String email, @NonNull Locale locale) {
        return new To(Type.CUSTOM, null, email, locale);
    }

    public static List<To> emailsWithForcedLocale(@NonNull Collection<String> emails, @NonNull Locale locale) {
        return emails.stream().map(email -> emailWithForcedLocale(email, locale)).toList();
    }

    public static To system() {
        return new To(Type.SYSTEM, null, null, null);
    }

    public static To lendingAdmin() {
        return new To(Type.LENDING_ADMIN, null, null, null);
    }

    /**
     * The department is the one of the mail itself, so it is not kept here.
     */
    public static To lendingAdminOn(@NonNull Department department) {
        return lendingAdmin();
    }

    public @NonNull BasicUser existingUser() {
        return Objects.requireNonNull(user, () -> "Recipient %s is not a user".formatted(this));
    }

    public @NonNull String existingEmail() {
        return Objects.requireNonNull(email, () -> "Recipient %s has no custom email".formatted(this));
    }
}
