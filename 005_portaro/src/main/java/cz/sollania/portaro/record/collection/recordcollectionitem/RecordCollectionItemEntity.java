/*
 * JPA entity for an item row that stores the record only by id; the converters swap that id for a
 * loaded record and back.
 */
package cz.sollania.portaro.record.collection.recordcollectionitem;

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
 * Row of record_collection_item: a record in a record collection.
 */
@Entity
@Table(name = "record_collection_item")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RecordCollectionItemEntity implements Identified<UUID> {

    /**
     * Equality and hash code use only the id; the all-arguments constructor takes the fields in
     * their declared order, and the item converter relies on that order.
     */
    @Id
    @Column(name = "id")
    @NonNull
    @EqualsAndHashCode.Include
    UUID id;

    @Column(name = "record_collection_id")
    @NonNull
    UUID recordCollectionId;

    @Column(name = "record_id")
    @NonNull
    UUID recordId;

    /**
     * The field is boxed but marked non-null; conversion to a domain item unboxes it, and the
     * order field in the same way.
     */
    @Column(name = "is_primary")
    @NonNull
    Boolean primary;

    @Column(name = "order_number")
    @NonNull
    Integer order;
}
