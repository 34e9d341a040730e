/*
 * Records an outgoing SMS as stored data; nothing here transmits it. The send method looks up the
 * recipient's SMS number and logs a "message-creation" event. It then builds a Message that points
 * to that event and a MessageSendingSms that carries the number and the text, and saves both
 * through the injected savers. All four collaborators are required constructor arguments, and no
 * state is kept between calls.
 */
package cz.sollania.portaro.sms;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.SeveritedItemNotFoundException;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.messages.dto.Message;
import cz.sollania.portaro.messages.dto.MessageSending;
import cz.sollania.portaro.messages.dto.MessageSendingSms;
import cz.sollania.portaro.user.contact.ContactManager;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class SmsMessageSender implements SmsSender {

    @NonNull Saver<Message, ?> messageSaver;
    @NonNull Saver<MessageSending, ?> messageSendingSaver;
    @NonNull Eventer eventer;
    @NonNull ContactManager contactManager;

    @Override
    public void send(SmsSenderCommand smsSenderCommand) {
        // The number lookup comes first, so a recipient without an SMS phone fails with
        // SeveritedItemNotFoundException before any event or message is stored.
        String smsNumber = contactManager.getSmsPhone(smsSenderCommand.getRecipient()).orElseThrow(() ->
                new SeveritedItemNotFoundException("SMS phone number", "User %s".formatted(smsSenderCommand.getRecipient().getId()), 1));

        // The event records the caller's authentication and department and becomes the creation
        // event of the message built below.
        Event creationEvent = eventer.save("message-creation", smsSenderCommand.getCurrentAuth(), smsSenderCommand.getDepartment(), null);

        Message message = new Message(
                UUID.randomUUID(),
                smsSenderCommand.getMessageTopic(),
                smsSenderCommand.getSeverity(),
                smsSenderCommand.getSender(),
                smsSenderCommand.getRecipient(),
                smsSenderCommand.getDepartment(),
                creationEvent,
                false
        );

        // The null arguments leave the other sending fields unset when the sending is created.
        MessageSending messageSending = new MessageSendingSms(
                UUID.randomUUID(),
                message,
                smsSenderCommand.getRecipient(),
                null,
                null,
                null,
                smsNumber,
                smsSenderCommand.getContent(),
                null
        );

        // The message is saved before the sending that refers to it.
        messageSaver.save(message);
        messageSendingSaver.save(messageSending);
    }
}
