/*
 * Saves a GP webpay payment in two steps: first the wrapped base Payment through one saver, then
 * the GP webpay record through a second saver. The result of the first save is discarded, and the
 * caller gets back whatever the second saver returns.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.payment.Payment;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class CombinedGpwebpayPaymentSaver implements Saver<GpwebpayPayment, GpwebpayPayment> {
    
    @NonNull
    private final Saver<Payment, Payment> paymentSaver;
    
    @NonNull
    private final Saver<GpwebpayPayment, GpwebpayPayment> gpwebpayPaymentSaver;
    
    @Override
    public @NonNull GpwebpayPayment save(@NonNull GpwebpayPayment gpwebpayPayment) {
        Payment payment = gpwebpayPayment.getPayment();
        // The base payment is saved before the GP webpay record, so the record is written only
        // after its wrapped payment. If this call throws, the second save never runs.
        paymentSaver.save(payment);
        return gpwebpayPaymentSaver.save(gpwebpayPayment);
    }
}
