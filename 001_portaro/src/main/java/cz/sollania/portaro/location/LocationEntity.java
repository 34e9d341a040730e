/*
 * JPA mapping of a location row, readable only through getters and filled by the all-arguments
 * constructor; JPA itself uses the protected no-argument one.
 */
package cz.sollania.portaro.location;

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
 * Row of table def_lokace; the id is null for a location not saved yet.
 */
@Entity
@Table(name = "def_lokace")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class LocationEntity implements Identified<Integer> {

    /**
     * Primary key id_lokace; no generation is declared here, so the value is whatever the
     * constructor was given.
     */
    @Id
    @Column(name = "id_lokace")
    @Nullable
    Integer id;

    /**
     * Required name (nazev); the code (kod) and the order (poradi) may be null.
     */
    @Column(name = "nazev")
    @NonNull
    String name;

    @Column(name = "kod")
    @Nullable
    String code;

    @Column(name = "poradi")
    @Nullable
    Integer order;

}
