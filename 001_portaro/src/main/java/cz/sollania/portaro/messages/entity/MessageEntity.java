/*
 * Maps one row of the message table to a JPA entity whose fields cannot be changed after
 * construction, because Lombok generates getters but no setters. Equality and hash code use only
 * id, so two instances with the same id are equal whatever their other fields hold.
 */
package cz.sollania.portaro.messages.entity;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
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
@Table(name = "message")
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@AllArgsConstructor
@EqualsAndHashCode(of = "id")
public class MessageEntity implements Identified<UUID> {
    @Id
    @Column(name = "id")
    @NonNull
    private UUID id;

    @Column(name = "department_id")
    @NonNull
    private Integer departmentId;

    @NotNull
    @Column(name = "message_topic_id")
    private Integer messageTopicId;

    @NotNull
    @Column(name = "message_severity_id")
    private String messageSeverityId;

    @NotNull
    @Column(name = "sender_user_id")
    private Integer senderUserId;

    @NotNull
    @Column(name = "target_user_id")
    private Integer targetUserId;

    @NotNull
    @Column(name = "creation_event_id")
    private UUID creationEventId;

    @NotNull
    @Column(name = "confirmation_necessary")
    private Boolean confirmationNecessary;
}
