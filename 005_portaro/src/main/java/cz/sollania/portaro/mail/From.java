/*
 * Describes a mail sender as one of three kinds, built through factories that fill only the fields
 * used by that kind and leave the others null.
 */
package cz.sollania.portaro.mail;

import cz.sollania.portaro.user.BasicUser;

import java.util.Objects;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Mail sender before resolution: the system address of the department, an internal user, or a
 * custom address with an optional name.
 */
public record From(
        @NonNull Type type,
        @Nullable BasicUser internalUser,
        @Nullable String email,
        @Nullable String name
) {

    /**
     * SYSTEM carries no data, INTERNAL uses internalUser, and CUSTOM uses email with an optional
     * name.
     */
    public enum Type {
        INTERNAL,
        CUSTOM,
        SYSTEM
    }

    public static From system() {
        return new From(Type.SYSTEM, null, null, null);
    }

    public static From internal(@NonNull BasicUser user) {
        return new From(Type.INTERNAL, user, null, null);
    }

    public static From custom(@NonNull String email) {
        return new From(Type.CUSTOM, null, email, null);
    }

    /**
     * A null name gives the same sender as custom(email).
     */
    public static From custom(@NonNull String email, @Nullable String name) {
        return new From(Type.CUSTOM, null, email, name);
    }

    /**
     * Fails with NullPointerException naming this sender when there is no internal user, as for a
     * CUSTOM or SYSTEM sender; the type itself is not checked.
     */
    public @NonNull BasicUser existingInternalUser() {
        return Objects.requireNonNull(internalUser, () -> "Sender %s is not an internal user".formatted(this));
    }

    /**
     * Likewise fails for any sender that has no email, such as INTERNAL or SYSTEM.
     */
    public @NonNull String existingEmail() {
        return Objects.requireNonNull(email, () -> "Sender %s has no custom email".formatted(this));
    }
}
