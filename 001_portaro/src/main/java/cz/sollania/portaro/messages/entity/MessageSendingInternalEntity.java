/*
 * Holds an optional subject and a required body in its own table, beside the shared
 * message_sending row. The constructor hands the seven shared values to MessageSendingEntity and
 * then sets subject and body.
 */
package cz.sollania.portaro.messages.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.PrimaryKeyJoinColumn;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Internal sending kind, stored in message_sending_internal joined to message_sending
 * through message_sending_id.
 */
@Entity
@Table(name = "message_sending_internal")
@PrimaryKeyJoinColumn(name = "message_sending_id")
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
public class MessageSendingInternalEntity extends MessageSendingEntity {
    @Column(name = "subject")
    @Size(max = 121)
    private String subject;

    @Column(name = "body")
    @NotNull
    private String body;


    public MessageSendingInternalEntity(
            @NotNull
            UUID id,

            @NotNull
            UUID messageId,

            @NotNull
            Integer recipientUserId,

            @NotNull
            String messageMediumId,

            @NotNull
            UUID sendingEventId,

            @NotNull
            UUID receiptionEventId,

            @NotNull
            UUID confirmationEventId,

            String subject,

            @NotNull
            String body) {
        super(id, messageId, recipientUserId, messageMediumId, sendingEventId, receiptionEventId, confirmationEventId);
        this.subject = subject;
        this.body = body;
    }

}
