/*
 * Postal sending: an address, the fulltext id of the letter and a printing event on top of the
 * common sending data. The printing event and the inherited sending event are the only fields that
 * can change after construction.
 */
package cz.sollania.portaro.messages.dto;

import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.messages.MessageMedium;
import cz.sollania.portaro.user.BasicUser;

import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Sending by post: the printed letter is the fulltext file {@code fulltextId}.
 */
@Getter
public class MessageSendingPost extends MessageSending {

    @Nullable String address;
    @Nullable Integer fulltextId;
    /**
     * Settable, so printing can be recorded on an existing sending object.
     */
    @Setter @Nullable Event printingEvent;

    public MessageSendingPost(@NonNull UUID id, @Nullable Message message, @Nullable BasicUser recipientUser,
                              @Nullable Event sendingEvent, @Nullable Event receiptionEvent, @Nullable Event confirmationEvent,
                              @Nullable String address, @Nullable Integer fulltextId, @Nullable Event printingEvent) {
        super(id, message, recipientUser, sendingEvent, receiptionEvent, confirmationEvent);
        this.address = address;
        this.fulltextId = fulltextId;
        this.printingEvent = printingEvent;
    }

    @Override
    public MessageMedium getMessageMedium() {
        // Fixed POST medium.
        return MessageMedium.POST;
    }
}
