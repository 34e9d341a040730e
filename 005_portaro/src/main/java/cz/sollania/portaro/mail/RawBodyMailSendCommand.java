/*
 * Holds a single-recipient mail with an already rendered body and converts it to the general send
 * command.
 */
package cz.sollania.portaro.mail;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.id.IDdFile;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Mail to one recipient with a rendered body; the older form of {@link NonspecificMailSendCommand}.
 */
public record RawBodyMailSendCommand(
        @NonNull Department department,
        @NonNull From sender,
        @NonNull To recipient,
        @NonNull Text subject,
        @Nullable String htmlBody,
        @Nullable List<IDdFile> attachments
) {

    public NonspecificMailSendCommand toNonspecific() {
        // The single recipient is wrapped in a one-element list, the topic is fixed to COMMON, and
        // no current authentication is passed.
        return new NonspecificMailSendCommand("COMMON", department, sender, List.of(recipient), subject, htmlBody, attachments, null);
    }
}
