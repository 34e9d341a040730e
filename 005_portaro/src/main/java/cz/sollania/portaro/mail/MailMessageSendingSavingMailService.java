/*
 * Delivers a mail by writing it into the message tables instead of sending it, but only when the
 * sender and every recipient are internal users; any other mail goes unchanged to a second
 * MailService. Inside one read-write transaction it resolves the participants and looks up the
 * recipients' emails. Then, for each recipient, it saves a creation event, a user-to-user message,
 * an email sending that reuses the message id, and recipient and sender address rows that point at
 * that sending. Topic strings are mapped to MessageTopic, and any attachment makes the send fail.
 */
package cz.sollania.portaro.mail;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.id.IDdFile;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.messages.MessageSeverity;
import cz.sollania.portaro.messages.MessageTopic;
import cz.sollania.portaro.messages.dto.EmailAddressType;
import cz.sollania.portaro.messages.dto.Message;
import cz.sollania.portaro.messages.dto.MessageSending;
import cz.sollania.portaro.messages.dto.MessageSendingEmail;
import cz.sollania.portaro.messages.dto.MessageSendingEmailAddress;
import cz.sollania.portaro.messages.dto.UserToUserMessage;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.contact.Email;

import jakarta.validation.Valid;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.validation.annotation.Validated;

import static cz.sollania.portaro.commons.util.StringUtil.notNullString;
import static java.lang.String.format;

@Slf4j
@AllArgsConstructor
@Validated
public class MailMessageSendingSavingMailService implements MailService {

    /**
     * Turns the raw command into internal users or external addresses; its result decides whether
     * this service handles the mail at all.
     */
    @NonNull
    private final MailParticipantSpecifier mailParticipantSpecifier;

    /**
     * Receives the original, unresolved command whenever any participant is not internal.
     */
    @NonNull
    private final MailService nonInternalParticipantMailService;

    @NonNull
    private final Saver<Message, ?> messageSaver;

    @NonNull
    private final Saver<MessageSending, ?> messageSendingSaver;

    @NonNull
    private final Saver<MessageSendingEmailAddress, ?> messageSendingEmailAddressSaver;

    @NonNull
    private final ContactManager contactManager;

    @NonNull
    private final TransactionTemplate readwriteTransactionTemplate;

    @NonNull
    private final Eventer eventer;

    @Override
    public void sendRawBodyMail(@Valid @NonNull NonspecificMailSendCommand command) {
        // The savers write through the appserver, which this transaction does not roll back, so a
        // missing email of any recipient is found before anything is saved.
        readwriteTransactionTemplate.executeWithoutResult(status -> {
            SpecificMailSendCommand<Department> resolvedMail = mailParticipantSpecifier.resolve(command);
            // mails with any external participant are delegated to the other mail service
            if (!hasOnlyInternalParticipants(resolvedMail)) {
                // The original command is passed on, not the resolved one, and nothing is saved
                // here.
                nonInternalParticipantMailService.sendRawBodyMail(command);
                return;
            }
            // getUserEmail throws rather than returning null, so the map never holds a null value;
            // toMap would throw IllegalStateException if two recipients were equal keys.
            Map<SpecificEmailParticipant, String> recipientEmails = resolvedMail.recipients().stream()
                    .collect(Collectors.toMap(Function.identity(), recipient -> getUserEmail(recipient.existingInternalUser())));

            for (SpecificEmailParticipant recipient : resolvedMail.recipients()) {
                // A separate event is saved for each recipient, before that recipient's rows,
                // using the department context from the resolved mail.
                Event creationEvent = eventer.save("message-creation", command.currentAuth(), resolvedMail.ctx(), null);
                // The message text is the HTML body, falling back to the subject when the body is
                // null; the message gets a fresh UUID.
                UserToUserMessage message = Message.ofUserToUser(UuidGenerator.forIdentifier(),
                        Optional.ofNullable(resolvedMail.htmlBody()).orElse(resolvedMail.subject()),
                        mapTopic(resolvedMail), MessageSeverity.INFO,
                        resolvedMail.sender().existingInternalUser(),
                        recipient.existingInternalUser(),
                        resolvedMail.ctx(), false, creationEvent, null,
                        Instant.now(), Instant.now());
                // The sending takes the message's own id, so message and sending share one key;
                // getAttachmentDirectoryId throws here for any attachment before this recipient's
                // rows are saved.
                MessageSendingEmail messageSending = new MessageSendingEmail(message.id(), message, recipient.existingInternalUser(), null,
                        resolvedMail.subject(), notNullString(resolvedMail.htmlBody()), getAttachmentDirectoryId(resolvedMail), null);

                // Each address row gets its own UUID and the sending id; the recipient address
                // comes from the map built before the loop.
                MessageSendingEmailAddress recipientAddress = new MessageSendingEmailAddress(UuidGenerator.forIdentifier(),
                        messageSending.getId(), recipientEmails.get(recipient), EmailAddressType.RECIPIENT);

                // The sender's email is looked up again for every recipient and throws
                // IllegalStateException if the sender has none.
                MessageSendingEmailAddress senderAddress = new MessageSendingEmailAddress(UuidGenerator.forIdentifier(),
                        messageSending.getId(), getUserEmail(resolvedMail.sender().existingInternalUser()), EmailAddressType.SENDER);

                log.info("Sending mail (via saving to message tables) from {} to {} with subject {}:\n{}",
                        senderAddress.emailAddress(), recipientAddress.emailAddress(),
                        messageSending.getSubject(), command.htmlBody());

                // Saved parent first: the message, then the sending that reuses its id, then the
                // two address rows that carry the sending id.
                messageSaver.save(message);
                messageSendingSaver.save(messageSending);
                messageSendingEmailAddressSaver.save(recipientAddress);
                messageSendingEmailAddressSaver.save(senderAddress);
            }
        });
    }

    /**
     * Example: an internal sender with one internal and one external recipient gives false, so the
     * mail is delegated; an empty recipient set gives true, since allMatch on an empty stream is
     * true.
     */
    private static boolean hasOnlyInternalParticipants(@NonNull SpecificMailSendCommand<Department> command) {
        return command.sender().type() == SpecificEmailUserType.INTERNAL &&
                command.recipients().stream().allMatch(p -> p.type() == SpecificEmailUserType.INTERNAL);
    }

    @NonNull
    private static MessageTopic mapTopic(SpecificMailSendCommand<Department> resolvedMail) {
        // Switching on the topic string throws NullPointerException if the topic is null; detailed
        // topics fold into groups, e.g. "RECORD_SDI" becomes COMMON and "USER_PASSWORD_CHANGE"
        // becomes USER_COMMON.
        return switch (resolvedMail.topic()) {
            case "COMMON", "RECORD_SINGLE", "RECORD_COLLECTION", "RECORD_SDI", "PAYMENT_RECEIPT" -> MessageTopic.COMMON;
            case "LOAN_COMMON", "LOAN_LOAN_READY_NOTICE", "LOAN_EXTERNAL_LOAN_READY", "LOAN_ILL_SEEKING_PROVISION_ORDER",
                 "LOAN_MAIL_LOAN_REQUEST" -> MessageTopic.LOAN_COMMON;
            case "REMINDER" -> MessageTopic.REMINDER;
            case "ORDER" -> MessageTopic.ORDER;
            case "PRE_REMINDER" -> MessageTopic.PRE_REMINDER;
            case "USER_COMMON", "USER_PASSWORD_CHANGE", "USER_MAIL_VERIFICATION" -> MessageTopic.USER_COMMON;
            case "USER_REGISTRATION" -> MessageTopic.USER_REGISTRATION;
            case "REGISTRATION_CREATION" -> MessageTopic.REGISTRATION_CREATION;
            case "MESSAGE_FROM_READER" -> MessageTopic.MESSAGE_FROM_READER;
            case "LIBRARY_NOTIFICATION" -> MessageTopic.LIBRARY_NOTIFICATION;
            case "ADVERTISEMENT_COMMON" -> MessageTopic.ADVERTISEMENT_COMMON;
            case "ERROR_COMMON" -> MessageTopic.ERROR_COMMON;
            // An unrecognised topic is not an error: it is logged as a warning and stored as
            // COMMON.
            default -> {
                log.warn("Unresolved/unknown message topic {} -> returning {}", resolvedMail.topic(), MessageTopic.COMMON);
                yield MessageTopic.COMMON;
            }
        };
    }

    /**
     * Throws when the user has no email, so nothing is saved for any recipient.
     */
    private String getUserEmail(BasicUser basicUser) {
        // A null user fails here with NullPointerException before the contact lookup.
        final BasicUser user = Objects.requireNonNull(basicUser);
        return contactManager.getEmail(user)
                .map(Email::value)
                .orElseThrow(() -> new IllegalStateException(format("User %s has not any email, cannot send.", user)));
    }

    @Nullable
    private Integer getAttachmentDirectoryId(SpecificMailSendCommand<Department> resolvedMail) {
        final List<IDdFile> attachments = ListUtil.notNullList(resolvedMail.attachments());
        // Returns null when there is no attachment, meaning no attachment directory.
        if (attachments.isEmpty()) {
            return null;
        } else {
            // Any attachment ends the whole send with this exception.
            throw new UnsupportedOperationException("Attachments in emails are not supported yet");
        }
    }
}
