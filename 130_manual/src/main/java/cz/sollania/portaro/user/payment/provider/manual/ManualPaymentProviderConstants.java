package cz.sollania.portaro.user.payment.provider.manual;

/**
 * Provider names used to tell manual payment providers apart.
 */
public class ManualPaymentProviderConstants {

    /**
     * Název poskytovatele pro platbu hotově
     */
    public static final String CASH_PROVIDER_NAME = "cash";

    /**
     * Název poskytovatele pro platbu přes virtuální terminál.
     */
    public static final String VIRTUAL_TERMINAL_PROVIDER_NAME = "terminal-virtual";

}
