/*
 * Loads GP webpay payments by internal integer id, or by their gateway order number.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import lombok.NonNull;

public interface GpwebpayPaymentLoader extends ByIdLoadable<GpwebpayPayment, Integer> {

    GpwebpayPayment getByGpwebpayOrderNumber(@NonNull String gpwebpayOrderNumber);
}
