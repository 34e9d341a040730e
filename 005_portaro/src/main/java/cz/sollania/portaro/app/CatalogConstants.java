/*
 * Holds the application-wide constants, grouped into nested static classes by concern: search
 * settings with Lucene index field names and sort orders, ini setting sections, built-in
 * usernames, access matcher types, and export tags and exporter ids. Apart from a few template,
 * date format and sort objects built when the class loads, everything here is a plain string or
 * number. Some values are derived from others in the same class. The Velocity macros filename is
 * built from the template extension, and each Lucene sort item is built from a field-name
 * constant. Changing a base value therefore changes the values built from it.
 */
package cz.sollania.portaro.app;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.file.AccessTypeAware;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.Resource;
import cz.sollania.portaro.matcher.MatcherType;
import cz.sollania.portaro.search.restriction.serialize.lucene.LuceneSortItem;
import cz.sollania.portaro.user.matcher.Access;
import cz.sollania.portaro.user.matcher.WebAccess;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;

public class CatalogConstants {

  /**
   * The braced token in this template and the name in the next constant are both "version". They
   * work as a pair, so renaming one means renaming the other.
   */
  public static final PlaceholderTemplate PORTARO_USER_AGENT_TEMPLATE = new PlaceholderTemplate("Portaro/{version}");
  public static final String PORTARO_USER_AGENT_TEMPLATE_VERSION_PLACEHOLDER = "version";

  public static final String SERIAL_CODE_TESTING_DB = "100007000999";
  public static final String SERIAL_CODE_KINSTELLAR = "100007000029";

  /**
   * Names of the three custom subfolders, for html fragments, pages and design files.
   */
  public static final String CUSTOM_FOLDER_HTML = "html";
  public static final String CUSTOM_FOLDER_PAGES = "pages";
  public static final String CUSTOM_FOLDER_DESIGN = "design";

  public static final String VELOCITY_TEMPLATES_CLASSPATH_DIRECTORY_NAME = "velocity";
  public static final String VELOCITY_TEMPLATES_FILE_EXTENSION_WITH_DOT = ".vtl";
  /**
   * Built from the extension constant, giving "macros.vtl". Changing the extension renames the
   * expected macros file as well.
   */
  public static final String VELOCITY_MACROS_FILENAME = "macros" + VELOCITY_TEMPLATES_FILE_EXTENSION_WITH_DOT;
  public static final String FREEMARKER_TEMPLATES_CLASSPATH_DIRECTORY_NAME = "freemarker";

  /**
   * A setting read from the environment carries the PORTARO_INI__ prefix in its variable name,
   * while one read from JVM system properties carries the "ini." prefix in its key.
   */
  public static final String SETTING_ENVIRONMENT_VARIABLE_PREFIX = "PORTARO_INI__";
  public static final String SETTING_SYSTEM_PROPERTY_PREFIX = "ini.";

  /**
   * The default locale reuses the core CS locale. The currency locale sets the CZ country
   * explicitly, because java.text currency formatting picks the currency from the locale's
   * country, not its language.
   */
  public static final Locale DEFAULT_LOCALE = CoreConstants.Locales.CS;
  public static final Locale CURRENCY_CZK_LOCALE = new Locale("cs", "CZ");
  /**
   * The single d and M print day and month without leading zeros, so day 5 of month 3 starts as
   * "5.3.". HH prints a two-digit 24-hour hour and yyyy a four-digit year.
   */
  public static final String DATE_FORMAT_PATTERN = "d.M.yyyy";
  public static final String DATETIME_FORMAT_PATTERN = "d.M.yyyy HH:mm:ss";
  public static final String DATETIME_WITHOUT_SECONDS_FORMAT_PATTERN = "d.M.yyyy HH:mm";
  /**
   * A single formatter built once from the pattern without seconds and shared by all users of this
   * constant, so a time prints as, for example, "14:07" with no seconds field.
   */
  public static final SimpleDateFormat DATETIME_WITHOUT_SECONDS_FORMAT = new SimpleDateFormat(DATETIME_WITHOUT_SECONDS_FORMAT_PATTERN);

  /**
   * Deprecated location of the custom certificate directory and the names of the ACME certificate
   * chain and private key files in PEM form.
   */
  @Deprecated
  public static final String HTTPS_ACME_SSL_CUSTOM_DIRECTORY = "cert";
  @Deprecated
  public static final String HTTPS_ACME_SSL_CERTIFICATE_FILENAME = "acme-fullchain.pem";
  @Deprecated
  public static final String HTTPS_ACME_SSL_PRIVATE_KEY_FILENAME = "acme-privkey.pem";


  /**
   * Property keys looked up in the build's version properties file. The commit-time value is in
   * the form that the date format declared below reads.
   */
  public static final String VERSION_FILE_VERSION_PROPERTY = "git.build.version";
  public static final String VERSION_FILE_VERSION_DATE_PROPERTY = "git.commit.time";
  public static final String VERSION_FILE_COMMIT_ABBREV_PROPERTY = "git.commit.id.abbrev";
  public static final String VERSION_FILE_VERSION_BRANCH_PROPERTY = "git.branch";
  public static final String VERSION_FILE_LAST_COMMIT_MESSAGE_PROPERTY = "git.commit.message.short";
  /**
   * The 'T' is a quoted literal and "Z" parses an offset such as +0100.
   */
  public static final SimpleDateFormat VERSION_FILE_VERSION_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");

  /**
   * Set.of builds an immutable set, so the fond numbers cannot change at runtime, and a duplicate
   * entry would throw IllegalArgumentException when the class loads. An int fond id is autoboxed
   * to Integer for a contains check.
   */
  public static final Set<Integer> FONDS_FOR_CONVERT_TO_DEFAULT_AFTER_FIRST_EXEMPLAR_CREATION = Set.of(21, 23, 24, 25, 26, 27, 28, 29);

  /**
   * Search-wide settings: authority searches default to 30 results per page, and search results
   * use the cache named "search".
   */
  public static class Search {

    public static final int AUTHORITY_SEARCH_DEFAULT_PAGE_SIZE = 30;

    public static final String SEARCH_CACHE_NAME = "search";

    /**
     * Field names in the Lucene index, grouped by the kind of data they index. The sort items at
     * the end are built from these names, so renaming a field also changes the matching sort.
     */
    public static class Lucene {

      public static final String FIELD_WHATEVER = "PALL";
      public static final String FIELD_NAME = "PNAZEV";
      public static final String FIELD_FOND = "REZS_FOND";
      public static final String FIELD_DEP = "REZS_PUBLIC_DEP";
      public static final String FIELD_UNRESTRICTED_DEP = "REZS_PUJC";
      public static final String FIELD_DRAFT_DEP = "REZS_DRAFT_DEP";

      public static final String FIELD_RECORD_STATUS = "STATUS";
      public static final String FIELD_COMMON_AUTHOR = "REZS_AUTOR";
      public static final String FIELD_LOCATION = "REZS_LOKACE";

      /**
       * Several document fields share their string with authority fields defined further down.
       * P100, P110 and P111 appear in both groups.
       */
      public static final String FIELD_ISBN = "P20";
      public static final String FIELD_ISSN = "P22";
      public static final String FIELD_DOCUMENT_NAME = "P245";
      public static final String FIELD_DOCUMENT_AUTHOR = "P100";
      public static final String FIELD_DOCUMENT_AUTHOR_CORPORATION = "P110";
      public static final String FIELD_DOCUMENT_AUTHOR_ACTION = "P111";
      public static final String FIELD_DOCUMENT_YEAR = "REZS_ROK";
      public static final String FIELD_DOCUMENT_PUBLISHER_OLD_FORM = "P260";
      public static final String FIELD_DOCUMENT_PUBLISHER = "P264";
      public static final String FIELD_DOCUMENT_NOTE = "P500";

      public static final String FIELD_RECORD_RELATED_RECORD = "REL_RECORD";
      public static final String FIELD_RECORD_CREATION_DATE = "REZS_DATVYT";

      /**
       * These reuse the same strings as the document author fields above, so a query built with
       * either constant targets the same index field.
       */
      public static final String FIELD_AUTHORITY_PERSON_NAME = "P100";
      public static final String FIELD_AUTHORITY_CORPORATION_NAME = "P110";
      public static final String FIELD_AUTHORITY_ACTION_NAME = "P111";
      public static final String FIELD_AUTHORITY_KEYWORD_NAME = "P150";
      public static final String FIELD_AUTHORITY_CNA = "P1";
      public static final String FIELD_AUTHORITY_CHRONOLOGIC_KEYWORD_NAME = "P148";
      public static final String FIELD_AUTHORITY_GEOGRAPHICS_NAME = "P151";
      public static final String FIELD_AUTHORITY_UNIFIED_NAME = "P240";
      public static final String FIELD_AUTHORITY_CONSPECT = "P190";

      /**
       * RECORD_ID and the other REZS_ and P-prefixed names are passed to the index as written, so
       * any renamed field must also be renamed where the index is built.
       */
      public static final String FIELD_RECORD_SOURCE_DOCUMENT_NAME = "P773";
      public static final String FIELD_RECORD_ID = "RECORD_ID";
      public static final String FIELD_RECORD_FILE_CATEGORY = "REZS_TYP_FULLTEXT";
      public static final String FIELD_LOAN_SOURCE = "REZS_EXTERNI";
      public static final String FIELD_DOCUMENT_SIGNATURE = "PSIGNATURA";
      public static final String FIELD_DOCUMENT_ACCESS_NUMBER = "PPRIRCISLO";
      public static final String FIELD_TABLE_OF_CONTENT = "PTOC";

      /**
       * Each sort item sorts ascending on a single field. For example, SORT_BY_NAME orders by
       * PNAZEV from lowest to highest value, and SORT_BY_DOCUMENT_YEAR from the earliest REZS_ROK
       * value to the latest.
       */
      public static final LuceneSortItem SORT_BY_NAME = LuceneSortItem.ofAsc(FIELD_NAME);
      public static final LuceneSortItem SORT_BY_AUTHOR = LuceneSortItem.ofAsc(FIELD_COMMON_AUTHOR);
      public static final LuceneSortItem SORT_BY_DOCUMENT_YEAR = LuceneSortItem.ofAsc(FIELD_DOCUMENT_YEAR);
      public static final LuceneSortItem SORT_BY_RECORD_CREATION_DATE = LuceneSortItem.ofAsc(FIELD_RECORD_CREATION_DATE);

    }

  }

  /**
   * Ini section names mix upper-case names such as KNIHOVNA with lower-case and dotted names such
   * as "sms" and "search.facet". Lookups should use these constants as written rather than
   * retyping the names.
   */
  public static class Ini {

    public static final String SECTION_SEARCH_FACET = "search.facet";

    public static final String SECTION_KNIHOVNA = "KNIHOVNA";
    public static final String SECTION_EXEMP = "EXEMP";
    public static final String SECTION_CENTRAL_INDEX = "CENTRAL_INDEX";
    public static final String SECTION_EMAIL = "EMAIL";
    public static final String SECTION_SMS = "sms";
    public static final String SECTION_KPWIN = "KPWIN";
    public static final String SECTION_EXT_ZDROJE = "EXT_ZDROJE";
    public static final String SECTION_GDPR = "GDPR";
    public static final String SECTION_POPS = "POPS";
    public static final String SECTION_OPAC_DEPARTMENT = "OPAC_DEPARTMENT";
    public static final String SECTION_DEPARTMENT_DOMAINED = "department.domained";
    public static final String SECTION_SUTOR_SUTIN = "integ.sutin";

  }

  /**
   * Usernames of built-in accounts: system and service users, the anonymous user, external login
   * providers, and crawler or monitoring agents.
   */
  public static class Users {

    public static final String SBA_USER_USERNAME = "system-sba-server";
    public static final String SBA_USER_PASSWORD = "<SBA_USER_PASSWORD>";
    public static final String SBA_USER_PASSWORD_HASH = "<SBA_USER_PASSWORD_HASH>";

    public static final String OPAC_USERNAME = "OPAC";
    /**
     * SU here and ADMIN_USERNAME "su" below differ only in letter case. They are distinct strings,
     * and String.equals between them returns false.
     */
    public static final String SU_USERNAME = "SU";

    public static final String ANONYMOUS_USERNAME = "verbisanonymous";

    public static final String ADMIN_USERNAME = "su";

    public static final String UNIVERSAL_PASS_HASH = "<UNIVERSAL_PASS_HASH>";

    public static final String VERBIS_USERNAME = "verbisapplication";
    public static final String APPSERVER_USERNAME = "verbisappserver";
    public static final String CPK_USERNAME = "cpk";
    public static final String MOJEID_USERNAME = "mojeid";
    public static final String BANKID_USERNAME = "bankid";

    /**
     * Usernames for crawler and monitoring agents, all in lower case.
     */
    public static final String UPTIMEROBOT_USERNAME = "uptimerobot";
    public static final String AHREFSBOT_USERNAME = "ahrefsbot";
    public static final String APPLEBOT_USERNAME = "applelebot";
    public static final String BINGBOT_USERNAME = "bingbot";
    public static final String GOOGLEBOT_USERNAME = "googlebot";
    public static final String MJ12BOT_USERNAME = "mj12bot";
    public static final String PETALBOT_USERNAME = "petalbot";
    public static final String SEMRUSHBOT_USERNAME = "semrushbot";
    public static final String SEZNAMBOT_USERNAME = "seznambot";
    public static final String YANDEXBOT_USERNAME = "yandexbot";

  }

  /**
   * Each matcher type pairs a string name with a type argument for the access object it tests. The
   * argument is a plain Access of any subject, an Access narrowed to a file kind, or a WebAccess.
   */
  public static class MatcherTypes {

    public static final MatcherType<Access<?>> MATCHER_LOGGED_USER = new MatcherType<>("LoggedUser");
    public static final MatcherType<Access<?>> MATCHER_LOGGED_USER_ROLE = new MatcherType<>("LoggedUserRole");
    public static final MatcherType<Access<?>> MATCHER_BLOCKED_USER = new MatcherType<>("BlockedUser");
    public static final MatcherType<Access<?>> MATCHER_ADMINISTRATOR_LOGGED_USER = new MatcherType<>("LoggedAdministratorUser");
    public static final MatcherType<Access<?>> MATCHER_CONCRETE_USER = new MatcherType<>("ConcreteUser");
    public static final MatcherType<Access<?>> MATCHER_READER_CATEGORY = new MatcherType<>("UserReaderCategory");
    public static final MatcherType<Access<?>> MATCHER_VALID_REGISTRATION = new MatcherType<>("ValidRegistration");
    /**
     * Here the type argument narrows the subject to files. A matcher of these types receives an
     * access to an AccessTypeAware, a Resource or an IdentifiedFile, instead of any subject.
     */
    public static final MatcherType<Access<AccessTypeAware>> MATCHER_FILE_ACCESS_TYPE = new MatcherType<>("FileAccessType");
    public static final MatcherType<Access<Resource>> MATCHER_FILE_CATEGORY = new MatcherType<>("FileCategory");
    public static final MatcherType<Access<Resource>> MATCHER_FILE_DIRECTORY_INHERITING_ACCESS_TYPE = new MatcherType<>("FileDirectoryInheritableAccessType");
    public static final MatcherType<Access<IdentifiedFile>> MATCHER_FILE_DOCUMENT = new MatcherType<>("FileDocument");
    public static final MatcherType<Access<IdentifiedFile>> MATCHER_FILE_DOCUMENT_SUBFIELD_VALUE = new MatcherType<>("FileDocumentSubfieldValue");
    public static final MatcherType<Access<IdentifiedFile>> MATCHER_FILE_DOCUMENT_COLLECTION = new MatcherType<>("FileDocumentCollection");

    /**
     * The address-based matchers are typed on WebAccess instead of Access, so they take a web
     * access object rather than a plain one.
     */
    public static final MatcherType<WebAccess<?>> MATCHER_IP_ADDRESS = new MatcherType<>("IpAddress");
    public static final MatcherType<WebAccess<?>> MATCHER_IP_ADDRESS_RANGE = new MatcherType<>("IpAddressRange");
    public static final MatcherType<WebAccess<?>> MATCHER_INTERNAL_IP = new MatcherType<>("InternaIp");

    /**
     * Typed with a wildcard, so this matcher type is not tied to any particular access kind.
     */
    public static final MatcherType<?> MATCHER_ALWAYS_MATCH = new MatcherType<>("Always");

  }

  /**
   * Export identifiers. Tags name the kind of object being exported, such as one record or
   * searched loans. Exporter ids name a concrete output for that object.
   */
  public static class Export {

    public static class Tag {

      public static final String RECORD = "record";
      public static final String SEARCHED_RECORDS = "searched-records";
      public static final String SEARCHED_EXEMPLARS = "searched-exemplars";
      public static final String FILES = "files";
      public static final String USER = "user";
      public static final String LOANS = "loans";
      public static final String SEARCHED_LOANS = "searched-loans";

    }

    public static class Exporters {

      /**
       * Every exporter id ends in a colon, for example "record-csv:". Code comparing ids must keep
       * the colon, because "record-csv" without it is a different string. The singular "record-"
       * ids and plural "records-" ids are also distinct.
       */
      public static final String RECORD_CSV = "record-csv:";
      public static final String RECORD_XLS = "record-xls:";
      public static final String RECORD_DOC = "record-doc:";
      public static final String RECORD_RIS = "record-ris:";
      public static final String RECORDS_CSV = "records-csv:";
      public static final String RECORDS_XLS = "records-xls:";
      public static final String RECORDS_DOC = "records-doc:";
      public static final String RECORDS_RIS = "records-ris:";
      public static final String SEARCHED_RECORDS_CSV = "searched-records-csv:";
      public static final String SEARCHED_RECORDS_XLS = "searched-records-xls:";
      public static final String SEARCHED_RECORDS_DOC = "searched-records-doc:";
      public static final String SEARCHED_RECORDS_RIS = "searched-records-ris:";

      public static final String EXEMPLARS_CSV = "exemplars-csv:";
      public static final String LOANS_CSV = "loans-csv:";
      public static final String LOANS_XLS = "loans-xls:";
      public static final String LOANS_COVERS_ZIP = "loans-covers-zip:";

      public static final String SEARCHED_LOANS_CSV = "searched-loans-csv:";
      public static final String SEARCHED_LOANS_XLS = "searched-loans-xls:";

      public static final String USER_ACTIVE_LOANS_CSV = "user-active-loans-csv:";
      public static final String USER_ACTIVE_LOANS_XLS = "user-active-loans-xls:";
      public static final String USER_ACTIVE_LOANS_COVERS_ZIP = "user-active-loans-covers-zip:";

      public static final String SEARCHED_EXEMPLARS_CSV = "searched-exemplars-csv:";
      public static final String SEARCHED_EXEMPLARS_XLS = "searched-exemplars-xls:";

      public static final String PRINT_FILES = "files-print:";

      public static final String PERSONAL_DATA_EVIDENCE_JSON = "personal-data-evidence-json:";

    }

  }

}
