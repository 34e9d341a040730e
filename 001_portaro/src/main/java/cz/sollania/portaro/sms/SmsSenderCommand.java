/*
 * Immutable value that carries everything an SmsSender needs for one SMS. Lombok's @Value
 * generates the all-args constructor and the getters, and @NonNull makes every field reject null.
 */
package cz.sollania.portaro.sms;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.messages.MessageSeverity;
import cz.sollania.portaro.messages.MessageTopic;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.Value;

@Value
public class SmsSenderCommand {
    @NonNull MessageTopic messageTopic;
    @NonNull MessageSeverity severity;
    @NonNull BasicUser sender;
    @NonNull BasicUser recipient;
    @NonNull Department department;
    @NonNull UserAuthentication currentAuth;
    @NonNull String content;

    /**
     * Factory for ordinary messages that fixes the topic to COMMON and the severity to INFO, so
     * callers pass only the users, the department, the authentication and the text.
     */
    public static SmsSenderCommand createCommon(
            @NonNull BasicUser sender,
            @NonNull BasicUser recipient,
            @NonNull Department department,
            @NonNull UserAuthentication currentAuth,
            @NonNull String content
    ) {
        return new SmsSenderCommand(
                MessageTopic.COMMON,
                MessageSeverity.INFO,
                sender,
                recipient,
                department,
                currentAuth,
                content
        );
    }
}
