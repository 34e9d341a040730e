/*
 * Holds the fixed strings and limits for the card payment gateway: delimiters, the result message
 * that means success, the provider name, production and test base URLs with their key file names,
 * fixed payment attributes and parameter names.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

public class CsobGwConstants {

    public static final String SIGNATURE_DELIM = "|";
    public static final String URL_DELIM = "/";
    /**
     * CsobGwPaymentService.pay treats an echo as successful only when its message equals this and
     * its result code is 0.
     */
    public static final String OK_RESULT_MESSAGE = "OK";

    public static final String PROVIDER_NAME = "gateway-csob";

    /**
     * Matches the path prefix of CsobGwClient.paymentProcess.
     */
    public static final String PROCESS_API_URL = "/api/v1.8/payment/process";

    public static final String PROD_API_URL = "https://api.platebnibrana.csob.cz";
    public static final String PROD_PRIVATE_KEY_FILENAME = "rsa_MERCHANT_ID.key";
    public static final String PROD_PUBLIC_KEY_FILENAME = "mips_platebnibrana.csob.cz.pub";

    /**
     * Test counterparts of the three production values above.
     */
    public static final String TEST_API_URL = "https://iapi.iplatebnibrana.csob.cz";
    public static final String TEST_PRIVATE_KEY_FILENAME = "rsa_MERCHANT_ID_test.key";
    public static final String TEST_PUBLIC_KEY_FILENAME = "mips_iplatebnibrana.csob.cz.pub";

    public static final String PAY_OPERATION_PAYMENT = "payment";
    public static final String PAY_METHOD_CARD = "card";
    public static final String PAY_CURRENCY_CZK = "CZK";
    public static final String PAY_RETURN_METHOD = "POST";
    public static final String PAY_LANGUAGE = "CZ";

    public static final String PARAM_PAYID = "payId";
    /**
     * The timestamp parameter is named dttm, not timestamp.
     */
    public static final String PARAM_TIMESTAMP = "dttm";
    public static final String PARAM_RESULTCODE = "resultCode";
    public static final String PARAM_RESULTMESSAGE = "resultMessage";
    public static final String PARAM_PAYMENTSTATUS = "paymentStatus";
    public static final String PARAM_AUTHCODE = "authCode";
    public static final String PARAM_SIGNATURE = "signature";

    public static final Integer MAX_LENGTH_CART_NAME = 20;
}
