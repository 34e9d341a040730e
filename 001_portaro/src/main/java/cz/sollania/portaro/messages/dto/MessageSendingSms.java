/*
 * SMS sending: a recipient phone number, the text and an error text on top of the common sending
 * data, all optional.
 */
package cz.sollania.portaro.messages.dto;

import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.messages.MessageMedium;
import cz.sollania.portaro.user.BasicUser;

import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;

@Getter
public class MessageSendingSms extends MessageSending {

    /**
     * The number is stored as given, with no formatting or check.
     */
    @Nullable String recipientPhoneNumber;
    @Nullable String content;
    /**
     * Set only through the constructor; with no setter, a failure text must be known when the
     * object is built.
     */
    @Nullable String errorMessage;

    public MessageSendingSms(@NonNull UUID id, @Nullable Message message, @Nullable BasicUser recipientUser,
                             @Nullable Event sendingEvent, @Nullable Event receiptionEvent, @Nullable Event confirmationEvent,
                             @Nullable String recipientPhoneNumber, @Nullable String content, @Nullable String errorMessage) {
        super(id, message, recipientUser, sendingEvent, receiptionEvent, confirmationEvent);
        this.recipientPhoneNumber = recipientPhoneNumber;
        this.content = content;
        this.errorMessage = errorMessage;
    }

    @Override
    public MessageMedium getMessageMedium() {
        // Fixed SMS medium regardless of the fields.
        return MessageMedium.SMS;
    }
}
