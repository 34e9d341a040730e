/*
 * Internal sending: common sending data plus a subject and a body, both optional.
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
public class MessageSendingInternal extends MessageSending {

    /**
     * Both text fields are set only in the constructor; there are no setters for them.
     */
    @Nullable String subject;
    @Nullable String body;

    public MessageSendingInternal(@NonNull UUID id, @Nullable Message message, @Nullable BasicUser recipientUser,
                                  @Nullable Event sendingEvent, @Nullable Event receiptionEvent, @Nullable Event confirmationEvent,
                                  @Nullable String subject, @Nullable String body) {
        // The superclass constructor takes the common part; only the sending event can change
        // afterwards.
        super(id, message, recipientUser, sendingEvent, receiptionEvent, confirmationEvent);
        this.subject = subject;
        this.body = body;
    }

    @Override
    public MessageMedium getMessageMedium() {
        // Fixed INTERNAL medium, independent of the fields.
        return MessageMedium.INTERNAL;
    }
}
