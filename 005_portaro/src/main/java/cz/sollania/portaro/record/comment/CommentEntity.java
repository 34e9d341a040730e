/*
 * JPA mapping of a comment row. The creator is stored only as a user id. The protected no-args
 * constructor with force fills final-looking fields with defaults for JPA.
 */
package cz.sollania.portaro.record.comment;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.SoftDeletable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Row of table opac_komentare (reader's comment on a record); a null creator is an anonymous
 * comment. Deletion is soft: the delete date is set.
 */
@Entity
@Table(name = "opac_komentare")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class CommentEntity implements Identified<String>, SoftDeletable {

    @Id
    @Column(name = "id_opac_komentare")
    @NonNull
    String id;

    @Column(name = "record_id")
    @NonNull
    UUID recordId;

    /**
     * This holds only the user id, not the user object. Converters look up or extract the user.
     */
    @Column(name = "fk_uziv")
    @Nullable
    Integer creatorId;

    @Column(name = "text")
    @NonNull
    String content;

    @Column(name = "datum")
    @NonNull
    Instant creationDate;

    /**
     * A null value means the row is not deleted. setDeleted writes this column.
     */
    @Column(name = "datum_smazani")
    @Nullable
    Instant deleteDate;

    /**
     * The nullable column is wrapped in an Optional to satisfy SoftDeletable.
     */
    @Override
    public Optional<Instant> getDeleteDate() {
        return Optional.ofNullable(deleteDate);
    }

    @Override
    public void setDeleted(Instant deleted) {
        this.deleteDate = deleted;
    }

}
