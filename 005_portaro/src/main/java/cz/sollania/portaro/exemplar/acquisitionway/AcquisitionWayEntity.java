/*
 * JPA entity mapping a row of def_zpnab to its id, name and order. Lombok supplies the getters and
 * an all-arguments constructor, and the protected no-arguments constructor is there for JPA.
 */
package cz.sollania.portaro.exemplar.acquisitionway;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Row of table def_zpnab (ways an exemplar was acquired).
 */
@Entity
@Table(name = "def_zpnab")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class AcquisitionWayEntity implements Identified<String> {

    /**
     * Primary key, a string id held in id_zpnab.
     */
    @Id
    @Column(name = "id_zpnab")
    @NonNull
    String id;

    @Column(name = "nazev")
    @NonNull
    String name;

    /**
     * Nullable, and passed to AcquisitionWay unchanged by the converter.
     */
    @Column(name = "poradi")
    @Nullable
    Integer order;

}
