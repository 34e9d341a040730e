/*
 * Starts a CSOB gateway payment for a pay command. Inside one transaction it creates a basic
 * Payment, wraps it with the gateway order number, and saves the pair together with the command's
 * context and current authentication.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.payment.PayCommand;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentBasicCreator;
import cz.sollania.portaro.payment.PaymentSaveCommand;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
public class CsobGwPaymentCreator {

    @NonNull
    private final PaymentBasicCreator paymentCreator;
    @NonNull
    private final Saver<PaymentSaveCommand<CsobGwPayment>, CsobGwPayment> csobGwPaymentSaver;
    @NonNull
    private final TransactionTemplate transactionTemplate;

    public CsobGwPayment create(@NonNull PayCommand command, @NonNull String csobGwOrderNumber
    ) {

        // Both steps run in the same template callback, so a runtime exception from the save rolls
        // back the transaction; the method returns whatever the callback returns.
        return transactionTemplate.execute(status -> {
            Payment payment = paymentCreator.createInstance(command, null);
            CsobGwPayment csobGwPayment = new CsobGwPayment(payment, csobGwOrderNumber);
            csobGwPaymentSaver.save(new PaymentSaveCommand<>(csobGwPayment, command.ctx(), command.currentAuth()));

            return csobGwPayment;
        });
    }

}
