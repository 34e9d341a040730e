/*
 * JPA entity mapping a row of def_ucty to its id, name, order and default flag. Lombok supplies
 * the getters and an all-arguments constructor, and the protected no-arguments constructor is
 * there for JPA.
 */
package cz.sollania.portaro.exemplar.account;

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
 * Row of table def_ucty (accounting accounts of exemplars).
 */
@Entity
@Table(name = "def_ucty")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class AccountEntity implements Identified<String> {

    /**
     * Primary key, a string id held in id_uctu.
     */
    @Id
    @Column(name = "id_uctu")
    @NonNull
    String id;

    @Column(name = "nazev")
    @NonNull
    String name;

    @Column(name = "poradi")
    @Nullable
    Integer order;

    /**
     * May be null; the converter to Account reads null as not default.
     */
    @Column(name = "je_default")
    @Nullable
    Boolean dflt;

}
