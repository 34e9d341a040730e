package cz.sollania.portaro.record.comment;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.Value;
import org.jspecify.annotations.Nullable;

/**
 * Komentar ctenare k zaznamu. Anonymni komentar nema autora (creator).
 */
@Value
public class Comment implements Identified<String> {

    @NonNull String id;
    @NonNull UUID recordId;
    @Nullable BasicUser creator;
    @NonNull String content;
    @NonNull Instant creationDate;

    public static Comment createNew(@NonNull UUID recordId, @Nullable BasicUser creator, @NonNull String content) {
        return new Comment(UUID.randomUUID().toString(), recordId, creator, content, Instant.now());
    }

    public Optional<BasicUser> getCreator() {
        return Optional.ofNullable(creator);
    }
}
