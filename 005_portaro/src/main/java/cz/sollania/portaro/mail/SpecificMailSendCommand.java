package cz.sollania.portaro.mail;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.id.IDdFile;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Mail with resolved participants and a localized subject.
 */
public record SpecificMailSendCommand<CTX>(
        @NonNull String topic,
        @NonNull SpecificEmailParticipant sender,
        @NonNull Set<SpecificEmailParticipant> recipients,
        @NonNull String subject,
        @Nullable String htmlBody,
        @Nullable List<IDdFile> attachments,
        @NonNull CTX ctx,
        @Nullable UserAuthentication currentAuth
) {
}
