/*
 * Domain form of a reader's comment on a record. Every field is fixed except the delete date,
 * which soft deletion sets. New comments get a random UUID string as id and the current instant,
 * and they start undeleted.
 */
package cz.sollania.portaro.record.comment;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.SoftDeletable;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;
import org.jspecify.annotations.Nullable;

/**
 * Komentar ctenare k zaznamu. Anonymni komentar nema autora (creator).
 */
@Value
public class Comment implements Identified<String>, SoftDeletable {

    @NonNull String id;
    @NonNull UUID recordId;
    @Nullable BasicUser creator;
    @NonNull String content;
    @NonNull Instant creationDate;
    /**
     * This field is non-final, so setDeleted can change it after construction. Null means the
     * comment is not deleted.
     */
    @NonFinal @Nullable Instant deleteDate;

    public static Comment createNew(@NonNull UUID recordId, @Nullable BasicUser creator, @NonNull String content) {
        return new Comment(UUID.randomUUID().toString(), recordId, creator, content, Instant.now(), null);
    }

    /**
     * An anonymous comment gives an empty Optional instead of null.
     */
    public Optional<BasicUser> getCreator() {
        return Optional.ofNullable(creator);
    }

    @Override
    public Optional<Instant> getDeleteDate() {
        return Optional.ofNullable(deleteDate);
    }

    @Override
    public void setDeleted(Instant deleted) {
        this.deleteDate = deleted;
    }
}
