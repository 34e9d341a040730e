/*
 * Models a resolved participant as a type plus the slot its factory fills for it. The accessors
 * unwrap that slot and fail when it is empty, so callers should check the type first.
 */
package cz.sollania.portaro.mail;

import cz.sollania.portaro.user.BasicUser;

import java.util.Objects;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Resolved mail participant: either an internal user (whose email is looked up when sending) or an
 * external address.
 */
public record SpecificEmailParticipant(
        @NonNull SpecificEmailUserType type,
        @Nullable BasicUser internalUser,
        @Nullable ExternalEmailUser externalUser
) {

    public static SpecificEmailParticipant internal(@NonNull BasicUser user) {
        return new SpecificEmailParticipant(SpecificEmailUserType.INTERNAL, user, null);
    }

    /**
     * The address and name are stored in an ExternalEmailUser, whose fields keep their sender
     * names even when the participant is a recipient.
     */
    public static SpecificEmailParticipant external(@NonNull String email, @Nullable String name) {
        return new SpecificEmailParticipant(SpecificEmailUserType.EXTERNAL, null, new ExternalEmailUser(email, name));
    }

    /**
     * Throws NullPointerException naming this participant when internalUser is null; the type
     * field is not consulted.
     */
    public @NonNull BasicUser existingInternalUser() {
        return Objects.requireNonNull(internalUser, () -> "Participant %s is not internal".formatted(this));
    }

    public @NonNull ExternalEmailUser existingExternalUser() {
        return Objects.requireNonNull(externalUser, () -> "Participant %s is not external".formatted(this));
    }

    /**
     * The name may be null; the email may not.
     */
    public record ExternalEmailUser(@NonNull String senderEmail, @Nullable String senderName) {}
}
