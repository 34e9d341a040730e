/*
 * Holds the fixed values shared by the gateway integration: the provider name, the production and
 * sandbox API base addresses, and the sandbox credentials. It also holds the local paths for the
 * return page, for the notification endpoint in GopayNotificationController and for the debug
 * endpoint in GopayDebugController.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

public class GopayConstants {

    public static final String PROVIDER_NAME = "gateway-gopay";
    public static final String PROD_API_URL = "https://gate.gopay.cz/api";
    public static final String SANDBOX_API_URL = "https://gw.sandbox.gopay.com/api";

    public static final String SANDBOX_CLIENT_ID = "SANDBOX_CLIENT_ID_PLACEHOLDER";
    public static final String SANDBOX_CLIENT_SECRET = "SANDBOX_CLIENT_SECRET_PLACEHOLDER";
    public static final String SANDBOX_ESHOP_ID = "SANDBOX_ESHOP_ID_PLACEHOLDER";

    public static final String RETURN_PAGE_PATH = "/payment/provider/gopay/return";
    public static final String NOTIFICATION_PATH = "/api/payment/provider/gopay/notify";
    public static final String DEBUG_PATH = "/api/payment/provider/gopay/get";

}
