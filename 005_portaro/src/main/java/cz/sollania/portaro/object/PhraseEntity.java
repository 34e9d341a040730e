/*
 * Maps a def_fraze row to a JPA entity whose equality and hash code depend on the id alone.
 */
package cz.sollania.portaro.object;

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

/**
 * Row of def_fraze: a phrase of a phrase group (field_type.fk_frazeskup).
 */
@Entity
@Table(name = "def_fraze")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class PhraseEntity implements Identified<Integer> {

    /**
     * This is the only field in equals and hashCode, so two instances with the same id are equal
     * even if their text differs.
     */
    @Id
    @Column(name = "id_fraze")
    @NonNull
    @EqualsAndHashCode.Include
    Integer id;

    /**
     * The phrase loader's specification filters by this field name.
     */
    @Column(name = "fk_frazeskup")
    @NonNull
    String groupId;

    @Column(name = "fraze")
    @NonNull
    String text;
}
