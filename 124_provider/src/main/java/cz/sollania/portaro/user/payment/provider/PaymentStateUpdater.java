/*
 * Contract for returning a payment with its state refreshed.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.payment.Payment;

public interface PaymentStateUpdater<PAYMENT extends Payment> {
    PAYMENT updateState(PAYMENT payment);
}
