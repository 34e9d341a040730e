/*
 * Records a payment with no outside provider: each pay command becomes a payment stamped with the
 * current time and marked paid at once. It is then stored through the injected saver and answered
 * with a finished response carrying a fixed success text.
 */
package cz.sollania.portaro.user.payment.provider.manual;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.payment.PayCommand;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentBasic;
import cz.sollania.portaro.payment.PaymentService;
import cz.sollania.portaro.payment.PaymentState;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class BasicPaymentSavingPaymentService implements PaymentService {

    /**
     * The Lombok constructor rejects a null saver when the service is built, not later on the
     * first payment.
     */
    @NonNull
    private final Saver<Payment> paymentSaver;

    @Override
    public ActionResponse pay(@NonNull PayCommand command) {
        final Payment payment = new PaymentBasic(command, Instant.now());
        // The state is set before saving, so the stored record is already paid when first written.
        payment.setNewState(PaymentState.PAID);
        paymentSaver.save(payment);
        // This is reached only after the save returns; if saving throws, the success text is never
        // sent.
        return new FinishedActionResponse(Texts.ofNative("Platba byla úspěšně zaevidována"));
    }

}
