/*
 * JPA entity for a category row that holds only its id; the list converter turns these rows into
 * domain categories.
 */
package cz.sollania.portaro.record.collection.recordcollectioncategory;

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
 * Row of record_collection_category.
 */
@Entity
@Table(name = "record_collection_category")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RecordCollectionCategoryEntity implements Identified<UUID> {

    /**
     * Equality and hash code use only this id, so two entities with the same id are equal; the
     * protected no-argument constructor lets JPA create instances.
     */
    @Id
    @Column(name = "id")
    @NonNull
    @EqualsAndHashCode.Include
    UUID id;
}
