/*
 * JPA mapping of one amount type row. It keeps the raw nullable columns, and
 * EntityToAmountTypeConverter turns them into an AmountType. The protected no-args constructor
 * with force = true exists for JPA and leaves every field null until the provider fills it.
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

import org.jspecify.annotations.Nullable;

/**
 * Row of table def_popl (types of debts and payments); categoryId points to def_typpopl.
 */
@Entity
@Table(name = "def_popl")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class AmountTypeEntity implements Identified<Integer> {

    @Id
    @Column(name = "id_popl")
    @NonNull
    Integer id;

    @Column(name = "nazev")
    @NonNull
    String name;

    /**
     * Only the id is held; the converter builds the category from it, using the same number as the
     * category's name.
     */
    @Column(name = "fk_typpopl")
    @NonNull
    Integer categoryId;

    @Column(name = "poradi")
    @Nullable
    Integer order;

    /**
     * The converter treats null the same as false.
     */
    @Column(name = "je_kreditni")
    @Nullable
    Boolean creditable;

    /**
     * The converter turns null into 0.0, which makes the VAT from Amount.getVat zero.
     */
    @Column(name = "sazba_dph")
    @Nullable
    Double vatRate;

}
