/*
 * JPA mapping of the thematic group table. The protected no-argument constructor is for the
 * persistence provider, and the all-argument one is for code. Getters are generated and fields are
 * private.
 */
package cz.sollania.portaro.exemplar.thematicgroup;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Row of def_temskup (thematic group of exemplars), keyed by its code id_temskup.
 */
@Entity
@Table(name = "def_temskup")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ThematicGroupEntity implements Identified<String> {

    /**
     * Equality and hash use only this code, so two entities with the same code but different names
     * or orders are equal.
     */
    @Id
    @Column(name = "id_temskup")
    @NonNull
    @EqualsAndHashCode.Include
    String id;

    @Column(name = "nazev")
    @NonNull
    String name;

    /**
     * Nullable, unlike the other two columns; a missing order stays null rather than 0.
     */
    @Column(name = "poradi")
    @Nullable
    Integer order;
}
