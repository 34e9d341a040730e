/*
 * Immutable outgoing mail message: optional sender name and address, a set of recipient addresses,
 * a subject, an optional body, file attachments, and a caller-defined context value of type CTX.
 */
package cz.sollania.portaro.commons.mail;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.validation.constraints.NotEmpty;

import java.io.File;
import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.With;

import org.springframework.lang.Nullable;

@With
public record Mail<CTX> (
    @NullableNotBlank String senderName,
    @NullableNotBlank String senderEmail,
    @NotEmpty @NonNull Set<String> recipientsEmails,
    @NonNull String subject,
    @Nullable String body,
    @NonNull List<File> attachments,
    @NonNull CTX ctx
) {

}
