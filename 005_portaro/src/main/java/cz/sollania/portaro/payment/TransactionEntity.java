/*
 * JPA mapping of one platby row. The owner, cashier, amount type and both departments are stored
 * as integer ids and not as objects. Equality and the hash code use only the id, so two entities
 * with the same id are equal whatever their other columns hold. The protected no-args constructor
 * is there for JPA, and the all-args constructor builds complete rows.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Row of platby (Transaction with users, departments and amount type as ids). The id comes from
 * sequence platby_id_platby_seq before saving.
 */
@Entity
@Table(name = "platby")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class TransactionEntity implements Identified<Integer> {

    @Id
    @Column(name = "id_platby")
    @NonNull
    @EqualsAndHashCode.Include
    Integer id;

    @Column(name = "fk_uziv_vlastnik")
    @NonNull
    Integer ownerId;

    @Column(name = "castka")
    @NonNull
    BigDecimal sum;

    @Column(name = "fk_popl")
    @NonNull
    Integer typeId;

    @Column(name = "fk_pujc")
    @NonNull
    Integer departmentId;

    /**
     * The cashier and the cashier department may be null, unlike the owner and the booking
     * department.
     */
    @Column(name = "fk_uziv")
    @Nullable
    Integer cashierId;

    @Column(name = "fk_pujc_pokladna")
    @Nullable
    Integer cashierDepartmentId;

    @Column(name = "datcas")
    @NonNull
    Instant creationDate;

    @Column(name = "fk_platby_placeni")
    @Nullable
    Integer paymentId;

    @Column(name = "poznamka")
    @Nullable
    String note;
}
