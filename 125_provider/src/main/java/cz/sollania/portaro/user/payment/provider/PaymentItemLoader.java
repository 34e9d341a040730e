/*
 * Contract for reading the typed user amounts that make up one payment, by payment id.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.payment.TypedUserAmount;

import java.util.List;

public interface PaymentItemLoader {

    List<TypedUserAmount> getAllByPaymentId(int paymentId);

}
