/*
 * Read-only view of a comment sent to clients, without the delete date. The creator is null when
 * the comment is anonymous.
 */
package cz.sollania.portaro.record.comment;

import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

@Value
public class CommentResponse {

    @NonNull String id;
    @NonNull UUID recordId;
    @Nullable BasicUser creator;
    @NonNull String content;
    @NonNull Instant creationDate;
}
