/*
 * JPA entity for a link row that holds the user only by id; the converters swap that id for a
 * loaded user and back.
 */
package cz.sollania.portaro.record.collection.userrecordcollection;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Row of user_record_collection: a user's link to a record collection.
 */
@Entity
@Table(name = "user_record_collection")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class UserRecordCollectionEntity implements Identified<UUID> {

    /**
     * Equality and hash code use only the id; the generated all-arguments constructor takes id,
     * collection id and user id in that order, which the link converter expects.
     */
    @Id
    @Column(name = "id")
    @NonNull
    @EqualsAndHashCode.Include
    UUID id;

    @Column(name = "record_collection_id")
    @NonNull
    UUID recordCollectionId;

    @Column(name = "user_id")
    @NonNull
    Integer userId;
}
