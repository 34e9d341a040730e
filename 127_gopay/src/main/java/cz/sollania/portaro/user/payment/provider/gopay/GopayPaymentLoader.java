/*
 * Looks up GopayPayment records either by their integer id through the inherited loader, or by
 * their long GoPay payment id.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

public interface GopayPaymentLoader extends ByIdLoadable<GopayPayment, Integer> {

    GopayPayment getByGopayPaymentId(long gopayPaymentId);

}
