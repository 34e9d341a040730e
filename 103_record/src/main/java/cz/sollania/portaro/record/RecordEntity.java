/*
 * JPA entity mapped to the "record" table, with getters, copy-with methods, a protected
 * no-argument constructor for JPA and a public all-arguments constructor whose
 * @ConstructorProperties names follow the field order. Equality and hash code use only id, so two
 * instances with the same id are equal whatever their other columns hold.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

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
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.With;
import lombok.experimental.FieldDefaults;

import org.springframework.lang.Nullable;

@Entity
@Table(name = "record")
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@With
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({
        "id", "masterRecordId", "fondId", "creationEventId", "activationEventId", "deletionEventId",
        "directoryId", "primaryFileId", "name", "version"
}))
@EqualsAndHashCode(of = "id")
public class RecordEntity implements Identified<UUID> {

    @Id
    @Column(name = "id")
    @NonNull
    UUID id;

    @Column(name = "master_record_id")
    @Nullable // only subrecords have this parameter; reference on the top record
    UUID masterRecordId;

    @Column(name = "fk_fond")
    @NonNull
    Integer fondId;

    // Declared non-null, unlike the activation and deletion event ids, so every row carries a
    // creation event.
    @Column(name = "creation_event_id")
    @NonNull
    UUID creationEventId;

    @Column(name = "activation_event_id")
    @Nullable
    UUID activationEventId;

    @Column(name = "deletion_event_id")
    @Nullable
    UUID deletionEventId;

    @Column(name = "directory_id")
    @Nullable
    Integer directoryId;

    @Column(name = "primary_file_id")
    @Nullable
    Long primaryFileId;

    // May be null; non-null values are checked by the NullableNotBlank validator.
    @Column(name = "name")
    @NullableNotBlank
    String name;

    // Primitive, so it can never be null and is 0 on an instance built by the no-argument
    // constructor.
    @Column(name = "version")
    long version;

}
