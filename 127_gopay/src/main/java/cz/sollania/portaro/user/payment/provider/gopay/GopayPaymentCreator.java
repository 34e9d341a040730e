/*
 * Creates and stores, inside one transaction, the local record for a payment that already exists
 * at the gateway. The record pairs a new core payment built from the pay command with the
 * gateway's id.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.payment.PayCommand;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentBasicCreator;
import cz.sollania.portaro.payment.PaymentSaveCommand;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
public class GopayPaymentCreator {

    @NonNull
    private final PaymentBasicCreator paymentCreator;

    @NonNull
    private final Saver<PaymentSaveCommand<GopayPayment>, ?> gopayPaymentSaver;

    @NonNull
    private final TransactionTemplate transactionTemplate;

    public GopayPayment create(@NonNull PayCommand command, @NonNull Long gopayCreatedPaymentId) {
        return transactionTemplate.execute(status -> {
            Payment payment = paymentCreator.createInstance(command, null);
            GopayPayment gopayPayment = new GopayPayment(payment, gopayCreatedPaymentId);
            // The save command carries the command's context and current authentication. The
            // saver's result is not used; the in-memory wrapper is returned instead. If saving
            // throws, TransactionTemplate rolls back and the exception reaches the caller.
            gopayPaymentSaver.save(new PaymentSaveCommand<>(gopayPayment, command.ctx(), command.currentAuth()));
            return gopayPayment;
        });
    }

}
