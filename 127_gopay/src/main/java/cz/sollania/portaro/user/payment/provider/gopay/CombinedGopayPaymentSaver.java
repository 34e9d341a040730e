/*
 * Saves a gateway payment in two steps: first the wrapped core payment through the general payment
 * saver, then the gateway record through its own saver. Only the second saver's result is
 * returned; the first save's return value is discarded.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.payment.Payment;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class CombinedGopayPaymentSaver implements Saver<GopayPayment, GopayPayment> {

    @NonNull
    private final Saver<Payment, Payment> paymentSaver;

    @NonNull
    private final Saver<GopayPayment, GopayPayment> gopayPaymentSaver;

    @Override
    public @NonNull GopayPayment save(@NonNull GopayPayment gopayPayment) {
        Payment payment = gopayPayment.getPayment();
        paymentSaver.save(payment);
        return gopayPaymentSaver.save(gopayPayment);
    }

}
