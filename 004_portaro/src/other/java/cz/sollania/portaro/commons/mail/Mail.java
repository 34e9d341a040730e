package cz.sollania.portaro.commons.mail;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.validation.constraints.NotEmpty;

import java.io.File;
import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.Value;
import lombok.With;

import org.springframework.lang.Nullable;

/**
 * context - same as contextual providers to get parameters for mailer
 * recipientsEmails - recipients of the mail
 * */
@Value
@With
public class Mail<CTX> {

    /**
     * Passed to the mailer's contextual providers to look up the sender settings and the
     * JavaMailSender.
     */
    @NonNull
    CTX context;

    /**
     * Either null or not blank. An empty string is rejected.
     */
    @NullableNotBlank
    String senderName;
    @NullableNotBlank
    String senderEmail;

    /**
     * Must not be empty. Each entry is also checked against the email pattern at send time.
     */
    @NonNull
    @NotEmpty
    Set<String> recipientsEmails;

    @NonNull
    String subject;

    /**
     * May be null only when attachments is not empty.
     */
    @Nullable
    String body;

    @NonNull
    List<File> attachments;

}
