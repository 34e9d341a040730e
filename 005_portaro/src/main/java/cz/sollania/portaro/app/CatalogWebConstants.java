/*
 * Shared string constants for the web layer: API path pieces, the locale parameter and cookie
 * names, request header names and one response type name. Most path pieces start with a slash and
 * carry no API prefix. PAYMENTS_PATH and EXEMPLARS_URL_PATH are built from API_URL_PREFIX, giving
 * "/api/payments" and "/api/exemplars".
 */
package cz.sollania.portaro.app;

public final class CatalogWebConstants {
  
  public static final String API_URL_PREFIX = "/api";

  /**
   * These parts are fragments to append after another path. For example, API_URL_PREFIX followed
   * by RECORDS_URL_PART gives "/api/records".
   */
  public static final String AUTOCOMPLETE_URL_PART = "/autocomplete";
  public static final String PASSWORDS_URL_PART = "/passwords";
  public static final String PAYMENTS_PATH = API_URL_PREFIX + "/payments";
  public static final String PAY_URL_PART = "/pay";
  public static final String PAYMENT_URL_URL_PART = "/payment-urls";
  public static final String RECORDS_URL_PART = "/records";
  public static final String RATING_URL_PART = "/rating";
  public static final String DEPARTMENTS_URL_PART = "/departments";
  public static final String EXEMPLARS_URL_PATH = API_URL_PREFIX + "/exemplars";
  public static final String VOLUMES_URL_PART = "/volumes";
  public static final String READER_CATEGORIES_URL_PART = "/reader-categories";
  public static final String SYNCHRONIZATION_USERS_URL_PART = "/sync";
  public static final String REGISTRATION_EXTEND_URL_PART = "/registration-extend";
  public static final String REPORT_SERVER_URL_PART = "/report-server";
  public static final String LOCALIZATIONS_URL_PART = "/localizations";
  public static final String FILES_URL_PART = "/files";
  public static final String LOCATION_URL_PART = "/locations";
  public static final String FACET_TYPES_URL_PART = "/facet-types";
  public static final String SETTINGS_URL_PART = "/settings";
  public static final String LISTS_URL_PART = "/lists";
  
  public static final String LOCALE_URL_PARAMETER_NAME = "locale";
  public static final String LOCALE_COOKIE_NAME = "cz.sollania.portaro.locale";

  public static final String ACTIVE_TAB_NAME = "activeTab";
  
  /**
   * Custom header names all use the X-Portaro- prefix. Two of them name redirects, trailing-slash
   * and HTTPS, that a request can ask to skip.
   */
  public static final String CURRENT_DEPARTMENT_HEADER_NAME = "X-Portaro-Department";

  public static final String SKIP_TRAILING_SLASH_REDIRECTION_HEADER_NAME = "X-Portaro-Skip-Trailing-Slash-Redirect";
  public static final String SKIP_HTTPS_REDIRECTION_HEADER_NAME = "X-Portaro-Skip-Https-Redirect";

  public static final String NOT_ACTIVATED_EXCEPTION_RESPONSE_TYPE = "userActivationRequired";

}
