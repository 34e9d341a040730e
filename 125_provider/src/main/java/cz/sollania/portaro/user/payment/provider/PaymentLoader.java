/*
 * Names the payment loader contract with integer ids; it adds no members of its own.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.payment.Payment;

public interface PaymentLoader extends IdAndIdsLoadable<Payment, Integer> {

}
