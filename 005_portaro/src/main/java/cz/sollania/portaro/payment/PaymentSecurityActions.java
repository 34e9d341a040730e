/*
 * Declares the permission actions of the payments module as shared constants for permission
 * checks. Actions built with withoutSubject are checked on their own. Those built with withSubject
 * also carry the class of the object a check is made on, such as a user, a transaction, a provider
 * and owner pair, a pay command or a payment. The string given to each factory call is the
 * action's name.
 */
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

    /**
     * The subject pairs a provider name with an owner, so a permission can be granted for one
     * provider and refused for another for the same owner.
     */
    public static final Action<PaymentProviderOwnerPair> PAYMENT_CREATE_ANY_OF_USER_BY_PROVIDER = Action.withSubject("PaymentCreateAnyOfUserByProvider", PaymentProviderOwnerPair.class);

    /**
     * Predmetem je ctenar, jehoz platba / dluh se maze nebo jehoz platby se tisknou.
     */
    public static final Action<BasicUser> PAYMENT_DELETE = Action.withSubject("PaymentDelete", BasicUser.class);

    public static final Action<BasicUser> DEBT_DELETE = Action.withSubject("DebtDelete", BasicUser.class);

    public static final Action<BasicUser> PAYMENTS_RECEIPT_PRINT = Action.withSubject("PaymentsReceiptPrint", BasicUser.class);

    public static final Action<Void> PAYMENTS_PRINT = Action.withoutSubject("PaymentsPrint");

    public static final Action<Void> PAYMENTS_SHOW_DEBUG = Action.withoutSubject("PaymentsShowDebug");

    /**
     * Predmetem je vlastnik kreditu, z nehoz se plati dluh.
     */
    public static final Action<BasicUser> DEBT_PAY_FROM_CREDIT = Action.withSubject("DebtPayFromCredit", BasicUser.class);

    /**
     * SecuredPaymentService checks this before every pay call, with the whole pay command as the
     * subject.
     */
    public static final Action<PayCommand> PAYMENT_CREATE = Action.withSubject("PaymentCreate", PayCommand.class);

    public static final Action<BasicUser> PAYMENT_CONFIRM_OF_OWNER = Action.withSubject("PaymentConfirmOfOwner", BasicUser.class);

    /**
     * The subject here is the payment itself, while PAYMENT_CONFIRM_OF_OWNER takes a user as its
     * subject.
     */
    public static final Action<Payment> PAYMENT_CONFIRM = Action.withSubject("PaymentConfirm", Payment.class);

    public static final Action<BasicUser> PAYMENTS_RETURN_DEPOSIT = Action.withSubject("PaymentsReturnDeposit", BasicUser.class);
}
