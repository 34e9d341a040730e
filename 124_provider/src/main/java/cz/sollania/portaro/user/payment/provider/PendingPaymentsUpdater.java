package cz.sollania.portaro.user.payment.provider;

/**
 * Brings the state of the payments still pending (created, not finished) up to date.
 */
public interface PendingPaymentsUpdater {

    void checkAllPending();
}
