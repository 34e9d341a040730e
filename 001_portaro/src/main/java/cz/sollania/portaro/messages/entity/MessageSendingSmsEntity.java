/*
 * Keeps the phone number, text content and an optional error message in their own table beside the
 * shared sending row. The constructor passes the seven shared values to MessageSendingEntity and
 * then assigns the SMS fields; no setters exist afterwards.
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
 * SMS sending kind, stored in message_sending_sms joined to message_sending through
 * message_sending_id.
 */
@Entity
@Table(name = "message_sending_sms")
@PrimaryKeyJoinColumn(name = "message_sending_id")
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
public class MessageSendingSmsEntity extends MessageSendingEntity {
    @Column(name = "recipient_phone_number")
    @NotNull
    @Size(max = 40)
    private String recipientPhoneNumber;

    @Column(name = "content")
    @NotNull
    private String content;

    /**
     * Null passes both annotations, and only a present message over 1024 characters fails
     * validation.
     */
    @Column(name = "error_message")
    @Size(max = 1024)
    @Nullable
    private String errorMessage;


    public MessageSendingSmsEntity(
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
            String recipientPhoneNumber,

            @NotNull
            String content,

            @Nullable
            String errorMessage) {
        super(id, messageId, recipientUserId, messageMediumId, sendingEventId, receiptionEventId, confirmationEventId);
        this.recipientPhoneNumber = recipientPhoneNumber;
        this.content = content;
        this.errorMessage = errorMessage;
    }

}
