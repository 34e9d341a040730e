/*
 * Abstract JPA root of message sendings, one row per sending in message_sending. With JOINED
 * inheritance each concrete kind adds its own table keyed by the same id, so loading a sending
 * joins message_sending with that kind's table. Equality rests on id alone.
 */
package cz.sollania.portaro.messages.entity;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Entity
@Table(name = "message_sending")
@Inheritance(strategy = InheritanceType.JOINED)
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@AllArgsConstructor
@EqualsAndHashCode(of = "id")
public abstract class MessageSendingEntity implements Identified<UUID> {
    @Id
    @Column(name = "id")
    @NonNull
    private UUID id;

    /**
     * The generated constructor takes fields in declaration order, and every subclass super call
     * follows that order, so reordering these fields, above all the four UUIDs, would silently
     * move values into the wrong columns.
     */
    @Column(name = "message_id")
    @NotNull
    private UUID messageId;

    @Column(name = "recipient_user_id")
    @NotNull
    private Integer recipientUserId;

    @Column(name = "message_medium_id")
    @NotNull
    private String messageMediumId;

    @Column(name = "sending_event_id")
    private UUID sendingEventId;

    @Column(name = "receiption_event_id")
    @NotNull
    private UUID receiptionEventId;

    @Column(name = "confirmation_event_id")
    @NotNull
    private UUID confirmationEventId;
}
