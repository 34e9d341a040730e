/*
 * Saves a CSOB gateway payment as two records: the generic Payment it wraps is passed to one saver
 * first, then the gateway payment to a second saver. The first save's return value is discarded,
 * and only the second is returned.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.payment.Payment;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class CombinedCsobGwPaymentSaver implements Saver<CsobGwPayment, CsobGwPayment> {

    @NonNull
    private final Saver<Payment, Payment> paymentSaver;
    @NonNull
    private final Saver<CsobGwPayment, CsobGwPayment> csobGwPaymentSaver;

    @NonNull
    @Override
    public CsobGwPayment save(@NonNull CsobGwPayment csobGwPayment) {
        Payment payment = csobGwPayment.getPayment();
        paymentSaver.save(payment);
        return csobGwPaymentSaver.save(csobGwPayment);
    }

}
