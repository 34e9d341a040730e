package cz.sollania.portaro.payment;

/**
 * Stav platby.
 */
public enum PaymentState {
    CREATED,
    PAID,
    CANCELED,
    TIMEOUTED,
    REFUNDED,
    PARTIALLY_REFUNDED
}
