/*
 * Stores the postal kind of a message sending in message_sending_post, whose message_sending_id
 * shares the id of the message_sending row. It adds a required address of at most 1024 characters
 * and two optional references, fkFulltextContent and printingEventId. The constructor first
 * forwards the seven shared values to MessageSendingEntity, as Java requires, then sets the postal
 * fields.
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

@Entity
@Table(name = "message_sending_post")
@PrimaryKeyJoinColumn(name = "message_sending_id")
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
public class MessageSendingPostEntity extends MessageSendingEntity {
    @Column(name = "address")
    @Size(max = 1024)
    @NotNull
    private String address;

    @Column(name = "fk_fulltext_content")
    private Integer fkFulltextContent;

    @Column(name = "printing_event_id")
    private UUID printingEventId;


    public MessageSendingPostEntity(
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
            String address,

            Integer fkFulltextContent,

            UUID printingEventId) {
        super(id, messageId, recipientUserId, messageMediumId, sendingEventId, receiptionEventId, confirmationEventId);
        this.address = address;
        this.fkFulltextContent = fkFulltextContent;
        this.printingEventId = printingEventId;
    }

}
