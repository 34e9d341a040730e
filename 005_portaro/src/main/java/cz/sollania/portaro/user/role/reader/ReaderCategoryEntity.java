/*
 * JPA entity mapping the category table column by column, with getters and no setters, so code
 * sets values only through the all-arguments constructor. That constructor takes the fields in
 * declaration order, which ReaderCategoryToEntityConverter passes positionally; moving a field
 * here shifts values there without a compile error wherever neighbouring types match, such as the
 * three Booleans. Equality and hashing use the code id only.
 */
package cz.sollania.portaro.user.role.reader;

import cz.sollania.portaro.commons.object.Identified;

import java.math.BigDecimal;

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
 * Row of def_ctenkat (reader category), keyed by its code id_ctenkat.
 */
@Entity
@Table(name = "def_ctenkat")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ReaderCategoryEntity implements Identified<String> {

    @Id
    @Column(name = "id_ctenkat")
    @NonNull
    @EqualsAndHashCode.Include
    String id;

    @Column(name = "nazev")
    @NonNull
    String name;

    @Column(name = "doba_reg")
    @Nullable
    Integer registrationDurationMonths;

    @Column(name = "popl_reg")
    @Nullable
    BigDecimal registrationFee;

    /**
     * The Boolean columns are nullable, so null is a third state beside true and false and must be
     * checked before unboxing.
     */
    @Column(name = "je_pujc")
    @Nullable
    Boolean lendingAllowed;

    @Column(name = "je_upom")
    @Nullable
    Boolean remindingActive;

    @Column(name = "je_skupina")
    @Nullable
    Boolean groupable;

    @Column(name = "max_vyp")
    @Nullable
    Integer loanCountLimit;

    @Column(name = "max_reze")
    @Nullable
    Integer reservationsCountLimit;

    // the library's order of the categories, by which the codebook lists them; read only (the category forms have no order)
    @Column(name = "poradi", insertable = false, updatable = false)
    @Nullable
    Integer order;
}
