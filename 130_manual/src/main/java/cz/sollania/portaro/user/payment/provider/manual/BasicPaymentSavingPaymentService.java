/*
 * Records a manual payment without contacting any online payment system. Inside one transaction it
 * creates a payment already marked as paid from the command, then creates that payment's items,
 * and answers with a finished response carrying a success message.
 */
package cz.sollania.portaro.user.payment.provider.manual;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.payment.PayCommand;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentBasicCreator;
import cz.sollania.portaro.payment.PaymentItemsCreator;
import cz.sollania.portaro.payment.PaymentService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Vytvoří a zaeviduje vydaný příjemku. Označí ji za zaplacenou uživatelem. Není tedy opět jakákoliv interakce s
 *  dalšími online platebnými systémy.
 */
@RequiredArgsConstructor
public class BasicPaymentSavingPaymentService implements PaymentService {

    @NonNull
    private final PaymentBasicCreator paymentCreator;

    @NonNull
    private final TransactionTemplate transactionTemplate;

    @NonNull
    private final PaymentItemsCreator paymentItemsCreator;

    @Override
    public ActionResponse pay(@NonNull PayCommand command) {
        // Both steps share one transaction, so if creating the items throws a runtime exception,
        // the payment saved just before is rolled back with it.
        return transactionTemplate.execute(ts -> {
            Payment payment = paymentCreator.createPaidPayment(command);
            // Items are built from the payment returned above, so the payment must be created
            // first.
            paymentItemsCreator.create(payment);
            return new FinishedActionResponse(Texts.ofNative("Platba byla úspěšně zaevidována"));
        });
    }
}
