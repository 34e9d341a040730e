package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

/**
 * Stav platby.
 */
public enum PaymentState {
    CREATED,
    PAID,
    CANCELED,
    TIMEOUTED,
    REFUNDED,
    PARTIALLY_REFUNDED;

    /**
     * The state's name for people (message code payment.PaymentState.NAME).
     */
    public Text getText() {
        return Texts.ofMessageCoded("payment.PaymentState." + name());
    }
}
