/*
 * Maps one row of def_popis007 to a JPA entity holding a display order, a document category code
 * and a description, keyed by a UUID. JPA builds it through the protected no-argument constructor.
 * Other code must use the all-arguments constructor, which Lombok makes throw NullPointerException
 * for any null argument.
 */
package cz.sollania.portaro.record.edit.field007;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Ordered;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Jednotlivý label jedné category dokumentu u pole 007
 */
@Entity
@Table(name = "def_popis007")
@Getter
@FieldDefaults(level = AccessLevel.PRIVATE)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
public class Field007LabelEntity implements Serializable, Ordered, Identified<UUID> {

    @Column(name = "poradi")
    @NonNull
    Integer order;

    @Column(name = "kod")
    @NonNull
    String documentCategoryCode;

    @Column(name = "popis")
    @NonNull
    String description;

    /**
     * Equality and hash code use only this id, so two instances with the same UUID are equal
     * whatever their other columns hold.
     */
    @Id
    @Column(name = "id")
    @EqualsAndHashCode.Include
    @NonNull
    UUID id;
}
