/*
 * JPA entity for one row of platby_placeni_polozky. Its composite key is made of the payment id,
 * owner id, sum and type id, described to JPA by the nested Key class through @IdClass.
 */
package cz.sollania.portaro.payment;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Row of platby_placeni_polozky. The table has no key of its own, so all four columns make it.
 */
@Entity
@Table(name = "platby_placeni_polozky")
@IdClass(PaymentItemEntity.Key.class)
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
@EqualsAndHashCode
public class PaymentItemEntity {

    @Id
    @Column(name = "fk_platby_placeni")
    @NonNull
    Integer paymentId;

    @Id
    @Column(name = "fk_uziv_vlastnik")
    @NonNull
    Integer ownerId;

    /**
     * Because the sum is part of the key, two items equal in payment, owner, type and sum share
     * one identity.
     */
    @Id
    @Column(name = "castka")
    @NonNull
    BigDecimal sum;

    @Id
    @Column(name = "fk_popl")
    @NonNull
    Integer typeId;

    @FieldDefaults(level = AccessLevel.PRIVATE)
    @AllArgsConstructor
    @NoArgsConstructor
    @EqualsAndHashCode
    public static class Key implements Serializable {
        Integer paymentId;
        Integer ownerId;
        BigDecimal sum;
        Integer typeId;
    }
}
