/*
 * Holds the fixed strings of the web layer: URL path parts for REST endpoints, the names of the
 * locale parameter and cookie, custom request header names and one error response type. Each path
 * part starts with a slash so it can be appended to a base path. PAYMENTS_PATH is the only one
 * already joined with API_URL_PREFIX, which gives "/api/payments".
 */
package cz.sollania.portaro.app;

@SuppressWarnings("WeakerAccess")
public final class CatalogWebConstants {

    public static final String API_URL_PREFIX = "/api";

    public static final String VALIDATION_URL_PART = "/validation";
    public static final String AUTOCOMPLETE_URL_PART = "/autocomplete";
    public static final String USERS_URL_PART = "/users";
    public static final String FAVOURITES_URL_PART = "/favourites";
    public static final String PASSWORDS_URL_PART = "/passwords";
    public static final String PAYMENTS_PATH = API_URL_PREFIX + "/payments";
    public static final String PAY_URL_PART = "/pay";
    public static final String PAYMENT_URL_URL_PART = "/payment-urls";
    public static final String COMMENTS_URL_PART = "/comments";
    public static final String RECORDS_URL_PART = "/records";
    public static final String RATING_URL_PART = "/rating";
    public static final String DEPARTMENTS_URL_PART = "/departments";
    public static final String EXEMPLARS_URL_PART = "/exemplars";
    public static final String VOLUMES_URL_PART = "/volumes";
    public static final String READER_CATEGORIES_URL_PART = "/reader-categories";
    public static final String SYNCHRONIZATION_USERS_URL_PART = "/sync";
    /**
     * Unlike the other parts, this one carries an {id} template variable before its fixed segment,
     * so a route built from it expects an identifier between the base path and
     * "/registration-extend".
     */
    public static final String REGISTRATION_EXTEND_URL_PART = "/{id}/registration-extend";
    public static final String REPORT_SERVER_URL_PART = "/report-server";
    public static final String MAIL_URL_PART = "/mail";
    public static final String SMS_URL_PART = "/sms";
    public static final String LOCALIZATIONS_URL_PART = "/localizations";
    public static final String MVS_URL_PART = "/mvs-remote";
    public static final String FILES_URL_PART = "/files";
    public static final String LOCATION_URL_PART = "/locations";
    public static final String SDI_REQUESTS_URL_PART = "/sdi-requests";
    public static final String FACET_TYPES_URL_PART = "/facet-types";
    public static final String LOANS_URL_PART = "/loan-items";

    /** Název URL parametru s jazykem. */
    public static final String LOCALE_URL_PARAMETER_NAME = "locale";

    /** Název cookie s jazykem. */
    public static final String LOCALE_COOKIE_NAME = "cz.sollania.portaro.locale";

    /** Hlavička obsahující identifikátor aktuální pobočky */
    public static final String CURRENT_DEPARTMENT_HEADER_NAME = "X-Portaro-Department";
    /** Hlavička do REST požadavků zamezující přesměrování kvůli lomítku na konci URL */
    public static final String SKIP_TRAILING_SLASH_REDIRECTION_HEADER_NAME = "X-Portaro-Skip-Trailing-Slash-Redirect";
    /** Hlavička do REST požadavků zamezující přesměrování na HTTPS */
    public static final String SKIP_HTTPS_REDIRECTION_HEADER_NAME = "X-Portaro-Skip-Https-Redirect";

    public static final String NOT_ACTIVATED_EXCEPTION_RESPONSE_TYPE = "user-activation-required";

}
