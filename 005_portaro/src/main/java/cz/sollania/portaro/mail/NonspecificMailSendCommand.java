package cz.sollania.portaro.mail;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.id.IDdFile;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Mail whose sender and recipients are still abstract (system, user, custom address...); the
 * subject is localized only when the participants are resolved. The topic is a message topic name
 * (e.g. COMMON, LOAN_LOAN_READY_NOTICE).
 */
public record NonspecificMailSendCommand(
        @NonNull String topic,
        @NonNull Department department,
        @NonNull From sender,
        @NonNull @NotEmpty List<To> recipients,
        @NonNull Text subject,
        @Nullable String htmlBody,
        @Nullable List<IDdFile> attachments,
        @Nullable UserAuthentication currentAuth
) {

    public NonspecificMailSendCommand(@NonNull String topic, @NonNull Department department, @NonNull From sender, @NonNull To recipient,
                                      @NonNull Text subject, @Nullable String htmlBody, @Nullable List<IDdFile> attachments,
                                      @Nullable UserAuthentication currentAuth) {
        this(topic, department, sender, List.of(recipient), subject, htmlBody, attachments, currentAuth);
    }
}
