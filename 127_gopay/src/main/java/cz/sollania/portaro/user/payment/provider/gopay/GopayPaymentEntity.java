package cz.sollania.portaro.user.payment.provider.gopay;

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

/**
 * Row of table platby_placeni_gopay: the GoPay data of a payment, keyed by the id of the base
 * payment (platby_placeni).
 */
@Entity
@Table(name = "platby_placeni_gopay")
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@AllArgsConstructor
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class GopayPaymentEntity implements Identified<Integer> {

    @Id
    @Column(name = "fk_platby_placeni")
    @EqualsAndHashCode.Include
    @NonNull
    private Integer id;

    @Column(name = "gopay_payment_id")
    @NonNull
    private Long gopayPaymentId;

}
