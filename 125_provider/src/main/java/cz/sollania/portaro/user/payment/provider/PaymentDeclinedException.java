/*
 * Unchecked exception for a declined payment that carries a fixed user-facing text and a severity
 * of 2, whatever message it was built with.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class PaymentDeclinedException extends RuntimeException implements SeveritedException, UserFriendlyException {

    /**
     * The message goes to the exception only; getText stays constant for users.
     */
    public PaymentDeclinedException(String message) {
        super(message);
    }

    @Override
    public Text getText() {
        return Texts.ofNative("Payment declined");
    }

    @Override
    public int getSeverity() {
        return 2;
    }

}
