/*
 * Checks the mail service that records mail between internal users as stored messages. A
 * participant specifier resolves the command's sender and recipients. Internal recipients give one
 * message, one sending and recipient and sender address rows, all written inside a transaction
 * together with a creation event. A command with an external recipient is passed to the wrapped
 * mail service and nothing is stored.
 */
package cz.sollania.portaro.mail;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.messages.MessageTopic;
import cz.sollania.portaro.messages.dto.EmailAddressType;
import cz.sollania.portaro.messages.dto.Message;
import cz.sollania.portaro.messages.dto.MessageSending;
import cz.sollania.portaro.messages.dto.MessageSendingEmailAddress;
import cz.sollania.portaro.messages.dto.UserToUserMessage;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.BasicUserImpl;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.contact.Email;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MailMessageSendingSavingMailServiceTest {

    /**
     * JUnit creates a new instance for each test by default, so these fields and the capture lists
     * below start empty in every test.
     */
    private final Department ctx = Mockito.mock(Department.class);
    private final BasicUser librarian = new BasicUserImpl(1, "Librarian");
    private final BasicUser reader = new BasicUserImpl(2, "Reader");
    /**
     * The topic string "LOAN_LOAN_READY_NOTICE" is expected to become MessageTopic.LOAN_COMMON on
     * the stored message.
     */
    private final NonspecificMailSendCommand command = new NonspecificMailSendCommand("LOAN_LOAN_READY_NOTICE", ctx,
            From.internal(librarian), To.user(reader), Texts.ofNative("Subject"), "<p>Body</p>", List.of(), null);

    /**
     * These lists capture what the service hands to the save callbacks and to the wrapped mail
     * service, in call order.
     */
    private final List<Message> messages = new ArrayList<>();
    private final List<MessageSending> sendings = new ArrayList<>();
    private final List<MessageSendingEmailAddress> addresses = new ArrayList<>();
    private final List<NonspecificMailSendCommand> delegated = new ArrayList<>();
    private final Event creationEvent = Mockito.mock(Event.class);

    /**
     * Only the recipient changes between the tests; sender, subject, body and department come from
     * the shared command.
     */
    private MailMessageSendingSavingMailService service(SpecificEmailParticipant recipient) {
        MailParticipantSpecifier specifier = Mockito.mock(MailParticipantSpecifier.class);
        // The specifier returns an internal sender and exactly one recipient, so at most one
        // sending is expected.
        Mockito.when(specifier.resolve(command)).thenReturn(new SpecificMailSendCommand<>(command.topic(),
                SpecificEmailParticipant.internal(librarian), Set.of(recipient), "Subject", command.htmlBody(), List.of(), ctx, null));
        ContactManager contactManager = new ContactManager() {
            public Optional<Email> getEmail(BasicUser user) { return Optional.of(new Email("user" + user.getId() + "@example.com")); }
            public Optional<String> getSmsPhone(BasicUser user) { return Optional.empty(); }
        };
        Eventer eventer = Mockito.mock(Eventer.class);
        // The eventer answers "message-creation" with a fixed event, which lets the test check
        // that the message carries it.
        Mockito.when(eventer.save(Mockito.eq("message-creation"), Mockito.any(), Mockito.eq(ctx), Mockito.any())).thenReturn(creationEvent);
        // The wrapped mail service only records commands passed to it, so no mail is sent during
        // the tests.
        return new MailMessageSendingSavingMailService(specifier, new MailService() {
            public void sendRawBodyMail(NonspecificMailSendCommand c) { delegated.add(c); }
        }, m -> messages.add(m), s -> sendings.add(s), a -> addresses.add(a), contactManager,
                new TransactionTemplate(Mockito.mock(PlatformTransactionManager.class)), eventer);
    }

    @Test
    void mailBetweenInternalUsersIsStoredAsMessageWithSendingAndBothAddresses() {
        service(SpecificEmailParticipant.internal(reader)).sendRawBodyMail(command);

        // An all-internal mail goes nowhere else; it only ends up as stored records.
        assertTrue(delegated.isEmpty());
        UserToUserMessage message = (UserToUserMessage) messages.getFirst();
        assertEquals(MessageTopic.LOAN_COMMON, message.getTopic());
        assertEquals("<p>Body</p>", message.getContent());
        // The sending reuses the message's id.
        assertEquals(message.id(), sendings.getFirst().getId());
        assertEquals(creationEvent, message.getCreationEvent());
        assertEquals(message, sendings.getFirst().getMessage());
        assertEquals(reader, sendings.getFirst().getRecipientUser());
        // Addresses are saved recipient first, then sender, and each row is typed to match.
        assertEquals(List.of("user2@example.com", "user1@example.com"), addresses.stream().map(MessageSendingEmailAddress::emailAddress).toList());
        assertEquals(List.of(EmailAddressType.RECIPIENT, EmailAddressType.SENDER), addresses.stream().map(MessageSendingEmailAddress::type).toList());
    }

    @Test
    void mailWithExternalRecipientIsHandedOverAndNothingStored() {
        // An external recipient given only as an address string makes the service pass the
        // original command on unchanged.
        service(SpecificEmailParticipant.external("someone@example.com", null)).sendRawBodyMail(command);

        assertEquals(List.of(command), delegated);
        assertTrue(messages.isEmpty() && sendings.isEmpty() && addresses.isEmpty());
    }
}
