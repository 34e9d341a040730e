/*
 * E-mail sending with its own addresses, subject, body, attachment directory and error text beside
 * the common sending data. Equality is inherited, so it depends on the id alone. Only the sending
 * event can change after construction, through the inherited setter.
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
public class MessageSendingEmail extends MessageSending {

    @Nullable String recipientEmailAddress;
    @Nullable String senderEmailAddress;
    @Nullable String subject;
    @Nullable String body;
    @Nullable Integer attachmentDirectoryId;
    @Nullable String errorMessage;

    /**
     * A null id throws NullPointerException; every other argument may be null.
     */
    public MessageSendingEmail(@NonNull UUID id, @Nullable Message message, @Nullable BasicUser recipientUser,
                               @Nullable Event sendingEvent, @Nullable Event receiptionEvent, @Nullable Event confirmationEvent,
                               @Nullable String recipientEmailAddress, @Nullable String senderEmailAddress,
                               @Nullable String subject, @Nullable String body, @Nullable Integer attachmentDirectoryId, @Nullable String errorMessage) {
        super(id, message, recipientUser, sendingEvent, receiptionEvent, confirmationEvent);
        this.recipientEmailAddress = recipientEmailAddress;
        this.senderEmailAddress = senderEmailAddress;
        this.subject = subject;
        this.body = body;
        this.attachmentDirectoryId = attachmentDirectoryId;
        this.errorMessage = errorMessage;
    }

    /**
     * Sending whose addresses are kept apart as {@link MessageSendingEmailAddress} rows.
     */
    public MessageSendingEmail(@NonNull UUID id, @Nullable Message message, @Nullable BasicUser recipientUser, @Nullable Event sendingEvent,
                               @Nullable String subject, @Nullable String body, @Nullable Integer attachmentDirectoryId, @Nullable String errorMessage) {
        // Fills the receipt and confirmation events and both address fields with null, so a
        // sending built this way reports no addresses through its getters.
        this(id, message, recipientUser, sendingEvent, null, null, null, null, subject, body, attachmentDirectoryId, errorMessage);
    }

    @Override
    public MessageMedium getMessageMedium() {
        // Always EMAIL for this class, whatever the field values.
        return MessageMedium.EMAIL;
    }
}
