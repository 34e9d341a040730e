package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import java.util.List;

import lombok.NonNull;

/**
 * Setting keys for the payment gateway and provider integrations, grouped by section name.
 */
public class PaymentProviderSettingKeys {

    private static final String SECTION_PAYMENT_GATEWAY = "payment.gateway";
    /**
     * Payment types which are forbidden for the payment gateway.
     * List - list of forbidden payment type ids
     */
    public static final SettingKey<@NonNull List<Integer>> FORBIDDEN_GATEWAY_PAYMENT_TYPES = new SettingKey<>(SECTION_PAYMENT_GATEWAY, "forbiddenPaymentTypes");
    /**
     * Users allowed to use the payment gateway.
     * List - list of allowed user ids
     */
    public static final SettingKey<@NonNull List<Integer>> GATEWAY_ALLOWED_USER_IDS = new SettingKey<>(SECTION_PAYMENT_GATEWAY, "allowedUsers");
    /**
     * Optional; when set it must not be blank.
     */
    public static final SettingKey<@NullableNotBlank String> TERMS_AND_CONDITIONS_URL = new SettingKey<>(SECTION_PAYMENT_GATEWAY, "termsAndConditionsUrl");

    private static final String SECTION_INTEG_GOPAY = "integ.gopay";
    /**
     * Enable switch for the GoPay integration; the other keys in this section hold its connection
     * values and are optional but never blank when set.
     */
    public static final SettingKey<@NonNull Boolean> GOPAY_ENABLED = new SettingKey<>(SECTION_INTEG_GOPAY, "enabled");
    public static final SettingKey<@NullableNotBlank String> GOPAY_API_URL = new SettingKey<>(SECTION_INTEG_GOPAY, "apiUrl");
    public static final SettingKey<@NullableNotBlank String> GOPAY_CLIENT_ID = new SettingKey<>(SECTION_INTEG_GOPAY, "clientId");
    /**
     * Holds a credential value, so it should not be logged or shown.
     */
    public static final SettingKey<@NullableNotBlank String> GOPAY_CLIENT_SECRET = new SettingKey<>(SECTION_INTEG_GOPAY, "clientSecret");
    public static final SettingKey<@NullableNotBlank String> GOPAY_GO_ID = new SettingKey<>(SECTION_INTEG_GOPAY, "goId");

    private static final String SECTION_INTEG_GPWEBPAY = "integ.gpwebpay";
    /**
     * Enable switch for the GP webpay integration; order URL and merchant number configure it.
     */
    public static final SettingKey<@NonNull Boolean> GPWEBPAY_ENABLED = new SettingKey<>(SECTION_INTEG_GPWEBPAY, "enabled");
    public static final SettingKey<@NullableNotBlank String> GPWEBPAY_ORDER_URL = new SettingKey<>(SECTION_INTEG_GPWEBPAY, "orderUrl");
    public static final SettingKey<@NullableNotBlank String> GPWEBPAY_MERCHANT_NUMBER = new SettingKey<>(SECTION_INTEG_GPWEBPAY, "merchantNumber");
    /**
     * URL of the gateway's SOAP web service (payment status), the merchant's private key (PKCS#8 PEM
     * file, unencrypted) signing the requests and the gateway's certificate (X.509 file) verifying
     * its answers.
     */
    public static final SettingKey<@NullableNotBlank String> GPWEBPAY_SOAP_URL = new SettingKey<>(SECTION_INTEG_GPWEBPAY, "soapUrl");
    public static final SettingKey<@NullableNotBlank String> GPWEBPAY_PRIVATE_KEY_FILE = new SettingKey<>(SECTION_INTEG_GPWEBPAY, "privateKeyFile");
    public static final SettingKey<@NullableNotBlank String> GPWEBPAY_CERTIFICATE_FILE = new SettingKey<>(SECTION_INTEG_GPWEBPAY, "certificateFile");

}
