/*
 * Entity for a head row of an exchange set, holding only its id and name. The forced no-args
 * constructor leaves both fields null for JPA, despite @NonNull.
 */
package cz.sollania.portaro.exemplar.exchangeset;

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

/**
 * Row of table hl_vymsoub (head of an exchange set of exemplars; its items are in pol_vymsoub).
 */
@Entity
@Table(name = "hl_vymsoub")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class ExchangeExemplarSetEntity implements Identified<Integer> {

    /**
     * The id_vsoub value is the key that items of the set refer to.
     */
    @Id
    @Column(name = "id_vsoub")
    @NonNull
    Integer id;

    /**
     * The name is required here, so a row without a name breaks the non-null contract of the
     * getter.
     */
    @Column(name = "nazev")
    @NonNull
    String name;

}
