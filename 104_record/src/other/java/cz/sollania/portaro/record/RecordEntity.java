/*
 * Maps a row of the record table to four UUIDs: the record's own id, the event that created it,
 * and optional activation and deletion events. Lombok supplies getters, an all-args constructor
 * and withX copies. Equality and hash code use only id, so two instances with the same id but
 * different events compare equal.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.beans.ConstructorProperties;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.With;
import lombok.experimental.FieldDefaults;

import org.springframework.lang.Nullable;

@Entity
@Table(name = "record")
@Getter
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"id","creationEventId","activationEventId","deletionEventId"}))
@FieldDefaults(level = AccessLevel.PRIVATE)
@With
@EqualsAndHashCode(of = "id")
public class RecordEntity implements Identified<UUID> {

    @Id
    @Column(name = "id")
    @NonNull
    UUID id;

    @Column(name = "creation_event_id")
    @NonNull
    UUID creationEventId;

    @Column(name = "activation_event_id")
    @Nullable
    UUID activationEventId;

    @Column(name = "deletion_event_id")
    @Nullable
    UUID deletionEventId;

    // JPA needs this no-argument constructor to instantiate the entity before it fills the fields
    // from the row.
    @SuppressWarnings("unused")
    protected RecordEntity() {
    }
}
