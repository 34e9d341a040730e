/*
 * JPA mapping of a currency row to its ISO code id and name. Lombok's all-args constructor rejects
 * null for either field. The protected forced no-args constructor for JPA starts both as null
 * until the provider sets them.
 */
package cz.sollania.portaro.finance;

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
 * Row of table def_meny; the id is the ISO code of the currency (e.g. CZK).
 */
@Entity
@Table(name = "def_meny")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class CurrencyEntity implements Identified<String> {

    @Id
    @Column(name = "id_meny")
    @NonNull
    String id;

    @Column(name = "nazev")
    @NonNull
    String name;

}
