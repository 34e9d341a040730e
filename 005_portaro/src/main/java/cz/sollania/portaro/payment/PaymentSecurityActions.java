package cz.sollania.portaro.payment;

import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.user.BasicUser;

/**
 * Akce plateb overovane opravnenim.
 */
public class PaymentSecurityActions {

    public static final Action<Void> PAYMENTS_SHOW = Action.withoutSubject("PaymentsShow");

    public static final Action<Void> PAYMENTS_SHOW_ALL = Action.withoutSubject("PaymentsShowAll");

    /**
     * Predmetem je ctenar, jehoz platby se zobrazuji.
     */
    public static final Action<BasicUser> PAYMENTS_SHOW_OF_USER = Action.withSubject("PaymentsShowOfUser", BasicUser.class);

    /**
     * Predmetem je vytvareny dluh.
     */
    public static final Action<Transaction> DEBT_CREATE = Action.withSubject("DebtCreate", Transaction.class);

    public static final Action<PaymentProviderOwnerPair> PAYMENT_CREATE_ANY_OF_USER_BY_PROVIDER = Action.withSubject("PaymentCreateAnyOfUserByProvider", PaymentProviderOwnerPair.class);
}
