/*
 * Sends a mail straight through the Mailer. The command is resolved into participants and mapped
 * to a Mail carrying the sender's name and address, the recipient addresses, subject, HTML body
 * and attachments converted with the secured file data streamer. The Mail is then handed to the
 * mailer for the department. Internal users' addresses come from the contact manager, and a user
 * with no email raises IllegalStateException before the mailer is called.
 */
package cz.sollania.portaro.mail;

import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.mail.Mail;
import cz.sollania.portaro.commons.mail.Mailer;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.contact.Email;

import jakarta.validation.Valid;

import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.validation.annotation.Validated;

import static cz.sollania.portaro.file.IdentifiedFileToTempFileSavingConverter.convertAll;
import static java.lang.String.format;
import static java.util.stream.Collectors.toUnmodifiableSet;

@AllArgsConstructor
@Validated
public class MailerMailService implements MailService {

    @NonNull
    private final Mailer<Department> mailer;

    @NonNull
    private final MailParticipantSpecifier mailParticipantSpecifier;

    @NonNull
    private final ContactManager contactManager;

    @NonNull
    private final ContextualLocaleLocalizer<Department> localizer;

    @NonNull
    private final FileDataStreamer securedFileDataStreamer;

    @Override
    public void sendRawBodyMail(@Valid @NonNull NonspecificMailSendCommand command) {
        SpecificMailSendCommand<Department> resolvedMail = mailParticipantSpecifier.resolve(command);
        Mail<Department> mail = mapRawBodyMailSendCommandToMail(resolvedMail);
        mailer.send(mail);
    }

    private Mail<Department> mapRawBodyMailSendCommandToMail(SpecificMailSendCommand<Department> command) {
        // A null attachment list goes through ListUtil.notNullList before conversion with the
        // secured file data streamer.
        return new Mail<>(resolveName(command.sender(), command.ctx()), resolveEmail(command.sender()),
                mapRecipients(command), command.subject(), command.htmlBody(),
                convertAll(ListUtil.notNullList(command.attachments()), securedFileDataStreamer),
                command.ctx());
    }

    @NonNull
    private Set<String> mapRecipients(SpecificMailSendCommand<Department> command) {
        // Recipients map to a set of addresses, so two participants sharing one address yield a
        // single entry.
        return command.recipients().stream()
                .map(this::resolveEmail)
                .collect(toUnmodifiableSet());
    }

    private String resolveEmail(@NonNull SpecificEmailParticipant emailParticipant) {
        // An INTERNAL participant without a user fails with NullPointerException; a user without
        // an email fails with IllegalStateException.
        return switch (emailParticipant.type()) {
            case INTERNAL -> getUserEmail(Objects.requireNonNull(emailParticipant.internalUser()));
            case EXTERNAL -> emailParticipant.existingExternalUser().senderEmail();
        };
    }

    private @NullableNotBlank String resolveName(@NonNull SpecificEmailParticipant emailParticipant, @NonNull Department ctx) {
        // Internal users are named by their user text localized for the mail's department; for
        // external participants the address itself serves as the name.
        return switch (emailParticipant.type()) {
            case INTERNAL -> localizer.localize(emailParticipant.existingInternalUser().getText(), ctx);
            case EXTERNAL -> emailParticipant.existingExternalUser().senderEmail();
        };
    }

    private String getUserEmail(@NonNull BasicUser user) {
        // A missing email throws instead of skipping the user, so no mail is sent to any
        // recipient.
        return contactManager.getEmail(user)
                .map(Email::value)
                .orElseThrow(() -> new IllegalStateException(format("User %s has not any email, cannot send.", user)));
    }
}
