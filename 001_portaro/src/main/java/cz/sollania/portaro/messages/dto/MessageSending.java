package cz.sollania.portaro.messages.dto;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.messages.MessageMedium;
import cz.sollania.portaro.user.BasicUser;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * One sending of a message over one medium; the events say when it was sent, received and
 * confirmed (null = not yet).
 */
@Getter
@AllArgsConstructor
@EqualsAndHashCode(of = "id")
public abstract class MessageSending implements Identified<UUID> {

    @NonNull UUID id;
    @Nullable Message message;
    @Nullable BasicUser recipientUser;
    @Setter @Nullable Event sendingEvent;
    @Nullable Event receiptionEvent;
    @Nullable Event confirmationEvent;

    public abstract MessageMedium getMessageMedium();
}
