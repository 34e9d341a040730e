/*
 * Stores the email kind of a message sending. The shared sending columns live in message_sending,
 * and this entity adds the addresses, text, an optional attachment directory and an error message
 * in its own table. The constructor forwards its first seven arguments to MessageSendingEntity,
 * then assigns the email fields, and no setters exist afterwards.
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

import org.springframework.lang.Nullable;

/**
 * Joined subclass of MessageSendingEntity: its row in message_sending_email holds the id of the
 * message_sending row in message_sending_id. Size limits are checked by Bean Validation, not by the constructor.
 */
@Entity
@Table(name = "message_sending_email")
@PrimaryKeyJoinColumn(name = "message_sending_id")
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
public class MessageSendingEmailEntity extends MessageSendingEntity {
    @Column(name = "recipient_email_address")
    @NotNull
    @Size(max = 121)
    private String recipientEmailAddress;

    @Column(name = "subject")
    @NotNull
    @Size(max = 121)
    private String subject;

    @Column(name = "body")
    @NotNull
    @Size(max = 1024)
    private String body;

    @Column(name = "attachment_directory_id")
    @Nullable
    private Integer attachmentDirectoryId;

    @Column(name = "error_message")
    @Size(max = 1024)
    @Nullable
    private String errorMessage;

    @Column(name = "sender_email_address")
    @NotNull
    @Size(max = 121)
    private String senderEmailAddress;


    public MessageSendingEmailEntity(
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

            @NotNull
            String recipientEmailAddress,

            @NotNull
            String subject,

            @NotNull
            String body,

            @Nullable
            Integer attachmentDirectoryId,

            @Nullable
            String errorMessage,

            @NotNull
            String senderEmailAddress) {
        super(id, messageId, recipientUserId, messageMediumId, sendingEventId, receiptionEventId, confirmationEventId);
        this.recipientEmailAddress = recipientEmailAddress;
        this.subject = subject;
        this.body = body;
        this.attachmentDirectoryId = attachmentDirectoryId;
        this.errorMessage = errorMessage;
        this.senderEmailAddress = senderEmailAddress;
    }

}
