/*
 * JPA entity mapping one row of platby_placeni, with the payer, cashier and department kept as
 * integer ids rather than loaded objects. Equality and hash code use only the id. The protected
 * no-args constructor serves JPA, and the all-args constructor builds a complete row. Fields are
 * private and exposed through getters only.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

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
 * Row of platby_placeni. The id comes from sequence platby_placeni_id_platby_placeni_seq before saving.
 */
@Entity
@Table(name = "platby_placeni")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class PaymentEntity implements Identified<Integer> {

    /**
     * The id is the only field in equals and hashCode, so two entities with the same id are equal
     * whatever their other columns hold.
     */
    @Id
    @Column(name = "id_platby_placeni")
    @NonNull
    @EqualsAndHashCode.Include
    Integer id;

    @Column(name = "provider")
    @NonNull
    String provider;

    @Column(name = "fk_pujc")
    @NonNull
    Integer departmentId;

    @Column(name = "fk_uziv_platce")
    @NonNull
    Integer payerId;

    /**
     * Nullable because a payment may have no cashier, matching the nullable cashier of PayCommand.
     */
    @Column(name = "fk_uziv")
    @Nullable
    Integer cashierId;

    @Column(name = "cas_vytvoreni")
    @NonNull
    Instant createDate;

    /**
     * The four date columns are nullable; which of them are set decides the state once the row
     * becomes a PaymentBasic.
     */
    @Column(name = "cas_zruseni")
    @Nullable
    Instant cancelDate;

    @Column(name = "cas_zaplaceni")
    @Nullable
    Instant payDate;

    @Column(name = "cas_refundace")
    @Nullable
    Instant refundDate;

    @Column(name = "cas_vyprseni")
    @Nullable
    Instant timeoutDate;

    @Column(name = "chyba")
    @Nullable
    String error;
}
