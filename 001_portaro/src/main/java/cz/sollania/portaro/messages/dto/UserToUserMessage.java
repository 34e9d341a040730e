/*
 * Message subtype adding content, an optional thread, and creation and activation instants;
 * sender, target and department are required here, though nullable in the base class.
 */
package cz.sollania.portaro.messages.dto;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.messages.MessageSeverity;
import cz.sollania.portaro.messages.MessageTopic;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Message with its own text between two known users, optionally within a thread.
 */
@Getter
public class UserToUserMessage extends Message {

    @NonNull String content;
    @Nullable UUID threadId;
    @NonNull Instant createDate;
    @NonNull Instant activationDate;

    public UserToUserMessage(@NonNull UUID id, @NonNull String content, @NonNull MessageTopic topic, @NonNull MessageSeverity severity,
                             @NonNull BasicUser senderUser, @NonNull BasicUser targetUser, @NonNull Department department,
                             boolean confirmationNecessary, @Nullable Event creationEvent, @Nullable UUID threadId,
                             @NonNull Instant createDate, @NonNull Instant activationDate) {
        // Passes fields in the base constructor's order, which differs from this one's: the
        // creation event comes before the confirmation flag, which is boxed on the way.
        super(id, topic, severity, senderUser, targetUser, department, creationEvent, confirmationNecessary);
        this.content = content;
        this.threadId = threadId;
        this.createDate = createDate;
        this.activationDate = activationDate;
    }
}
