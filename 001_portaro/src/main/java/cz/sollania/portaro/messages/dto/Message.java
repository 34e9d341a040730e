/*
 * Message data with identity by id: equals and hash use only the id, and the text form lists id,
 * topic and severity. The Lombok constructor takes the fields in declaration order and rejects a
 * null id, topic or severity. The static factory builds the user-to-user subtype.
 */
package cz.sollania.portaro.messages.dto;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.messages.MessageSeverity;
import cz.sollania.portaro.messages.MessageTopic;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

/**
 * Message from one user to another (row of table message); its sendings over the single media
 * are {@link MessageSending}s.
 */
@Getter
@AllArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "topic", "severity"})
public class Message implements Identified<UUID> {

    @NonNull UUID id;
    @NonNull MessageTopic topic;
    @NonNull MessageSeverity severity;
    @Nullable BasicUser senderUser;
    @Nullable BasicUser targetUser;
    @Nullable Department department;
    @Nullable Event creationEvent;
    // Boxed, so it can be null as well as true or false; the user-to-user path always passes a
    // primitive value.
    @Nullable Boolean confirmationNecessary;

    // Passes all arguments straight to the subclass constructor in the same order.
    public static UserToUserMessage ofUserToUser(@NonNull UUID id, @NonNull String content, @NonNull MessageTopic topic, @NonNull MessageSeverity severity,
                                                 @NonNull BasicUser senderUser, @NonNull BasicUser targetUser, @NonNull Department department,
                                                 boolean confirmationNecessary, @Nullable Event creationEvent, @Nullable UUID threadId,
                                                 @NonNull Instant createDate, @NonNull Instant activationDate) {
        return new UserToUserMessage(id, content, topic, severity, senderUser, targetUser, department, confirmationNecessary,
                creationEvent, threadId, createDate, activationDate);
    }

    // Returns the same id as the getter, under record-style naming.
    public UUID id() {
        return id;
    }
}
