/*
 * JPA mapping of a record_collection row. Category and department are stored as plain ids, and
 * there is no owner; the search loader reads ownership from user_record_collection instead. There
 * are no setters, the no-arg constructor is protected for JPA, and equality uses the id only.
 */
package cz.sollania.portaro.record.collection.recordcollection;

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

import org.jspecify.annotations.Nullable;

/**
 * Row of record_collection. A top-level collection has no parent.
 */
@Entity
@Table(name = "record_collection")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RecordCollectionEntity implements Identified<UUID> {

    @Id
    @Column(name = "id")
    @NonNull
    @EqualsAndHashCode.Include
    UUID id;

    @Column(name = "parent_id")
    @Nullable
    UUID parentId;

    @Column(name = "record_collection_category_id")
    @NonNull
    UUID categoryId;

    @Column(name = "creation_event_id")
    @NonNull
    UUID creationEventId;

    @Column(name = "last_update_event_id")
    @Nullable
    UUID lastUpdateEventId;

    @Column(name = "name")
    @NonNull
    String name;

    @Column(name = "department_id")
    @NonNull
    Integer departmentId;

    /**
     * Boxed Integer for the column order_number; the converter boxes the domain object's int order
     * into it.
     */
    @Column(name = "order_number")
    @NonNull
    Integer order;
}
