/*
 * Gathers the application's fixed values in one holder, grouped by nested static classes into
 * datatype, built-in user, access matcher, export, search, index field and settings-section names,
 * with plain top-level values for templates, locales, date patterns and version-file keys. Nothing
 * here holds logic, and every value is set once at class load. A few values are built from others
 * in the same class, so editing a base constant also changes what is derived from it. The date
 * formatters are single shared instances that every reader of these fields uses.
 */
package cz.sollania.portaro.app;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.datasource.LocalDatasource;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.file.AccessTypeAware;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.Resource;
import cz.sollania.portaro.matcher.MatcherType;
import cz.sollania.portaro.user.matcher.Access;
import cz.sollania.portaro.user.matcher.WebAccess;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;

/**
 * Třída s konstantami použitými v knihovním programu.
 */
@SuppressWarnings("WeakerAccess")
public class CatalogConstants {

    /**
     * The word between the braces is the placeholder named by the constant on the next line, so
     * the two must change together or a fill by that name will not match the template.
     */
    public static final PlaceholderTemplate PORTARO_USER_AGENT_TEMPLATE = new PlaceholderTemplate("Portaro/{version}");
    public static final String PORTARO_USER_AGENT_TEMPLATE_VERSION_PLACEHOLDER = "version";

    /**
     * Serial codes are kept as strings rather than numbers, so they compare as text and must match
     * character for character.
     */
    public static final String SERIAL_CODE_TESTING_DB = "100007000999";
    public static final String SERIAL_CODE_KINSTELLAR = "100007000029";

    public static final String CUSTOM_FOLDER_HTML = "html";
    public static final String CUSTOM_FOLDER_PAGES = "pages";
    public static final String CUSTOM_FOLDER_DESIGN = "design";

    /**
     * Classpath directory names for template files, with one directory for each of the two
     * template engines.
     */
    public static final String VELOCITY_TEMPLATES_CLASSPATH_DIRECTORY_NAME = "velocity";
    public static final String VELOCITY_TEMPLATES_FILE_EXTENSION_WITH_DOT = ".vtl";
    /**
     * Built from the extension constant, so it reads "macros.vtl" now and follows any change to
     * the extension.
     */
    public static final String VELOCITY_MACROS_FILENAME = "macros" + VELOCITY_TEMPLATES_FILE_EXTENSION_WITH_DOT;
    public static final String FREEMARKER_TEMPLATES_CLASSPATH_DIRECTORY_NAME = "freemarker";

    /**
     * Prefix for names of system properties that carry settings; it ends in a double underscore,
     * with the setting name following directly after it.
     */
    public static final String SETTING_SYSTEM_PROPERTY_PREFIX = "PORTARO_INI__";

    /**
     * Shares its simple name with cz.sollania.portaro.datatype.Datatype, so the initializer below
     * must spell out the full package name. A bare Datatype there would resolve to this nested
     * class, which has no scalar method.
     */
    public static class Datatype {
        public static final ScalarDatatype Z_SERVER = cz.sollania.portaro.datatype.Datatype.scalar("ZSERVER");
    }

    /**
     * Fixed usernames for system, anonymous, service and automated-client accounts, plus password
     * values for the service account and a universal password. ADMIN_USERNAME "su" and SU_USERNAME
     * "SU" differ only in letter case, so any comparison that ignores case treats them as one
     * name.
     */
    public static class Users {

        public static final String SBA_USER_USERNAME = "system-sba-server";
        public static final String SBA_USER_PASSWORD = "<SBA_USER_PASSWORD>";
        public static final String SBA_USER_PASSWORD_HASH = "$2a$10$HSKTCgaNsrt56JRdXGuhvuIDmyznHL2qw859ilyP7UOROMRB0OAkG";
        public static final String OPAC_USERNAME = "OPAC";
        public static final String SU_USERNAME = "SU";
        public static final String ANONYMOUS_USERNAME = "verbisanonymous";
        public static final String ADMIN_USERNAME = "su";
        /** Hash univerzálního hesla. */
        public static final String UNIVERSAL_PASS_HASH = "$2a$10$KDqqelxJlFCHU8UVOIeYGOo4yM2hYx/9NOHC7986DmLfZHBWFtY/a";

        public static final String VERBIS_USERNAME = "verbisapplication";
        public static final String APPSERVER_USERNAME = "verbisappserver";
        public static final String CPK_USERNAME = "cpk";
        public static final String MOJEID_USERNAME = "mojeid";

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
     * Each generic argument states the context its matcher reads. Access<?> is used for checks on
     * the current user, Access with a file-side type for checks on files and their documents, and
     * WebAccess<?> for the IP-based checks. The string passed in is the matcher's type name.
     */
    public static class MatcherTypes {

        public static final MatcherType<Access<?>> MATCHER_LOGGED_USER = new MatcherType<>("LoggedUser");
        public static final MatcherType<Access<?>> MATCHER_LOGGED_USER_ROLE = new MatcherType<>("LoggedUserRole");
        public static final MatcherType<Access<?>> MATCHER_BLOCKED_USER = new MatcherType<>("BlockedUser");
        public static final MatcherType<Access<?>> MATCHER_ADMINISTRATOR_LOGGED_USER = new MatcherType<>("LoggedAdministratorUser");
        public static final MatcherType<Access<?>> MATCHER_CONCRETE_USER = new MatcherType<>("ConcreteUser");
        public static final MatcherType<Access<?>> MATCHER_READER_CATEGORY = new MatcherType<>("UserReaderCategory");
        public static final MatcherType<Access<?>> MATCHER_VALID_REGISTRATION = new MatcherType<>("ValidRegistration");

        public static final MatcherType<Access<AccessTypeAware>> MATCHER_FILE_ACCESS_TYPE = new MatcherType<>("FileAccessType");
        public static final MatcherType<Access<Resource>> MATCHER_FILE_CATEGORY = new MatcherType<>("FileCategory");
        public static final MatcherType<Access<Resource>> MATCHER_FILE_DIRECTORY_INHERITING_ACCESS_TYPE = new MatcherType<>("FileDirectoryInheritableAccessType");
        public static final MatcherType<Access<IdentifiedFile>> MATCHER_FILE_DOCUMENT = new MatcherType<>("FileDocument");
        public static final MatcherType<Access<IdentifiedFile>> MATCHER_FILE_DOCUMENT_SUBFIELD_VALUE = new MatcherType<>("FileDocumentSubfieldValue");
        public static final MatcherType<Access<IdentifiedFile>> MATCHER_FILE_DOCUMENT_COLLECTION = new MatcherType<>("FileDocumentCollection");

        public static final MatcherType<WebAccess<?>> MATCHER_IP_ADDRESS = new MatcherType<>("IpAddress");
        public static final MatcherType<WebAccess<?>> MATCHER_IP_ADDRESS_RANGE = new MatcherType<>("IpAddressRange");
        public static final MatcherType<WebAccess<?>> MATCHER_INTERNAL_IP = new MatcherType<>("InternaIp");

        /**
         * Declared with a wildcard, so it is bound to no access context and cannot be assigned to
         * a typed MatcherType variable without a cast.
         */
        public static final MatcherType<?> MATCHER_ALWAYS_MATCH = new MatcherType<>("Always");

    }

    public static class Export {
        /**
         * Tags fall into three groups: what is exported (record through searched-loans), the
         * output format (csv through json), and how the result is delivered (download, print,
         * mail).
         */
        public static class Tag {
            public static final String RECORD = "record";
            public static final String SEARCHED_RECORDS = "searched-records";
            public static final String RECORD_COLLECTION_RECORDS = "record-collection-records";
            public static final String SEARCHED_EXEMPLARS = "searched-exemplars";
            public static final String FILES = "files";
            public static final String USER = "user";
            public static final String LOANS = "loans";
            public static final String SEARCHED_LOANS = "searched-loans";
            public static final String CSV = "csv";
            public static final String XLS = "xls";
            public static final String HTML = "html";
            public static final String DOC = "doc";
            public static final String RIS = "ris";
            public static final String JSON = "json";
            public static final String DOWNLOAD = "download";
            public static final String PRINT = "print";
            public static final String MAIL = "mail";
        }
        /**
         * Every exporter id joins a subject and a format with hyphens and ends with a colon; for
         * example, "records" with "csv" gives "records-csv:". The print exporters put "print"
         * where the format goes, as in "files-print:". A new id should keep the trailing colon to
         * match the rest.
         */
        public static class Exporters {
            public static final String RECORD_CSV = "record-csv:";
            public static final String RECORD_XLS = "record-xls:";
            public static final String RECORD_DOC = "record-doc:";
            public static final String RECORD_RIS = "record-ris:";
            public static final String RECORDS_CSV = "records-csv:";
            public static final String RECORDS_XLS = "records-xls:";
            public static final String RECORDS_DOC = "records-doc:";
            public static final String RECORDS_RIS = "records-ris:";
            public static final String RECORD_COLLECTION_RECORDS_CSV = "record-collection-records-csv:";
            public static final String RECORD_COLLECTION_RECORDS_XLS = "record-collection-records-xls:";
            public static final String RECORD_COLLECTION_RECORDS_DOC = "record-collection-records-doc:";
            public static final String RECORD_COLLECTION_RECORDS_RIS = "record-collection-records-ris:";
            public static final String PRINT_RECORD_COLLECTION_RECORDS = "record-collection-records-print:";
            public static final String SEARCHED_RECORDS_CSV = "searched-records-csv:";
            public static final String SEARCHED_RECORDS_XLS = "searched-records-xls:";
            public static final String SEARCHED_RECORDS_DOC = "searched-records-doc:";
            public static final String SEARCHED_RECORDS_RIS = "searched-records-ris:";
            public static final String EXEMPLARS_CSV = "exemplars-csv:";
            public static final String LOANS_CSV = "loans-csv:";
            public static final String LOANS_XLS = "loans-xls:";
            public static final String SEARCHED_LOANS_CSV = "searched-loans-csv:";
            public static final String SEARCHED_LOANS_XLS = "searched-loans-xls:";
            public static final String USER_ACTIVE_LOANS_CSV = "user-active-loans-csv:";
            public static final String USER_ACTIVE_LOANS_XLS = "user-active-loans-xls:";
            public static final String SEARCHED_EXEMPLARS_CSV = "searched-exemplars-csv:";
            public static final String SEARCHED_EXEMPLARS_XLS = "searched-exemplars-xls:";
            public static final String PRINT_FILES = "files-print:";

            /** Exporter pro export důkazů o osobních údajích (export JSONu) */
            public static final String PERSONAL_DATA_EVIDENCE_JSON = "personal-data-evidence-json:";
        }
    }

    public static class Search {

        /**
         * Default page size of thirty results for authority searches.
         */
        public static final int AUTHORITY_SEARCH_DEFAULT_PAGE_SIZE = 30;

        public static final String DATASOURCE_LOCAL_ID = "local";
        public static final String DATASOURCE_LOCAL_ALL_DEPARTMENTS_ID = "local-root";

        /**
         * Both local datasources list the same two kinds, document and authority. They differ only
         * in their id and in the message code of their label, "dataset.local" versus
         * "dataset.local-root".
         */
        public static final LocalDatasource DATASOURCE_LOCAL = new LocalDatasource(DATASOURCE_LOCAL_ID, Texts.ofMessageCoded("dataset.local"), "document", "authority");
        public static final LocalDatasource DATASOURCE_LOCAL_ALL_DEPARTMENTS = new LocalDatasource(DATASOURCE_LOCAL_ALL_DEPARTMENTS_ID, Texts.ofMessageCoded("dataset.local-root"), "document", "authority");

        public static final String SEARCH_CACHE_NAME = "search";

        /**
         * Field names in the search index that queries refer to; when two constants hold the same
         * string, they address one and the same field.
         */
        public static class Lucene {
            public static final String FIELD_WHATEVER = "PALL";
            public static final String FIELD_NAME = "PNAZEV";
            public static final String FIELD_FOND = "REZS_FOND";
            public static final String FIELD_DEP = "REZS_PUJC";
            public static final String FIELD_UNRESTRICTED_DEP = "REZS_PUJC";
            public static final String FIELD_RECORD_STATUS = "STATUS";
            public static final String FIELD_LOCATION = "REZS_LOKACE";
            public static final String FIELD_ISBN = "P20";
            public static final String FIELD_ISSN = "P22";
            public static final String FIELD_DOCUMENT_NAME = "P245";
            public static final String FIELD_DOCUMENT_AUTHOR = "P100";
            public static final String FIELD_DOCUMENT_AUTHOR_CORPORATION = "P110";
            public static final String FIELD_DOCUMENT_AUTHOR_ACTION = "P111";
            public static final String FIELD_DOCUMENT_YEAR = "REZS_ROK";
            public static final String FIELD_DOCUMENT_PUBLISHER_OLD_FORM = "P260";
            public static final String FIELD_DOCUMENT_PUBLISHER = "P264";
            public static final String FIELD_DOCUMENT_RELATED_AUTHORITY = "REL_AUT";
            public static final String FIELD_RECORD_CREATION_DATE = "REZS_DATVYT";
            /**
             * Equal in value to FIELD_DOCUMENT_AUTHOR, just as the corporation and action names
             * below share "P110" and "P111" with their document counterparts, so document and
             * authority queries built from either constant hit the same field.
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
            public static final String FIELD_RECORD_SOURCE_DOCUMENT_NAME = "P773";
            public static final String FIELD_RECORD_ID = "RECORD_ID";
            public static final String FIELD_RECORD_FILE_CATEGORY = "REZS_TYP_FULLTEXT";
            public static final String FIELD_LOAN_SOURCE = "REZS_EXTERNI";
            public static final String FIELD_DOCUMENT_SIGNATURE = "PSIGNATURA";
            public static final String FIELD_DOCUMENT_ACCESS_NUMBER = "PPRIRCISLO";
            public static final String FIELD_TABLE_OF_CONTENT = "PTOC";
        }
    }

    /** Názvy sekcí v .ini souboru */
    public static class Ini {
        /**
         * Each constant is the exact section name text, and the names mix forms, from upper-case
         * "OPAC_WEB" to lower-case dotted "search.facet" and "sms".
         */
        public static final String SECTION_OPAC_WEB = "OPAC_WEB";
        public static final String SECTION_OPAC_SEARCH = "OPAC_SEARCH";
        public static final String SECTION_SEARCH_FACET = "search.facet";
        public static final String SECTION_OPAC_LOAN = "OPAC_LOAN";
        public static final String SECTION_EVERBIS = "EVERBIS";
        public static final String SECTION_KNIHOVNA = "KNIHOVNA";
        public static final String SECTION_EXEMP = "EXEMP";
        public static final String SECTION_CENTRAL_INDEX = "CENTRAL_INDEX";
        public static final String SECTION_VYPUC = "VYPUC";
        public static final String SECTION_EMAIL = "EMAIL";
        public static final String SECTION_SMS = "sms";
        public static final String SECTION_KPWIN = "KPWIN";
        public static final String SECTION_EXT_ZDROJE = "EXT_ZDROJE";
        public static final String SECTION_GDPR = "GDPR";
        public static final String SECTION_POPS = "POPS";
        public static final String SECTION_OPAC_DEPARTMENT = "OPAC_DEPARTMENT";
    }

    /** Fondy, ze kterých se po vytvoření prvního exempláře konvertuje do fondu {@link #FOND_FOR_CONVERT_TO_AFTER_FIRST_EXEMPLAR_CREATION} */
    public static final Set<Integer> FONDS_FOR_CONVERT_FROM_AFTER_FIRST_EXEMPLAR_CREATION = Set.of(21, 23, 24, 25, 26, 27, 28, 29);
    /**
     * Fond 1 is not in the source set, so a record already converted into it does not qualify for
     * conversion again. Set.of above also makes that set unmodifiable and fails at class load if a
     * number is repeated.
     */
    public static final Integer FOND_FOR_CONVERT_TO_AFTER_FIRST_EXEMPLAR_CREATION = 1;

    /**
     * The default locale is taken from the shared core constants rather than defined here.
     */
    public static final Locale DEFAULT_LOCALE = CoreConstants.Locales.CS;
    /**
     * Built with a country as well as a language, since a currency depends on the country and a
     * language-only cs locale carries none.
     */
    public static final Locale CURRENCY_CZK_LOCALE = new Locale("cs", "CZ");

    /**
     * Single-letter d and M print without leading zeros, so day 5 of month 3 comes out as "5.3."
     * followed by the year. HH uses the 24-hour clock, giving 14 rather than 2 for an afternoon
     * hour. The three formatters below are built from these patterns, so changing a pattern
     * changes its formatter too.
     */
    public static final String DATE_FORMAT_PATTERN = "d.M.yyyy";
    public static final String DATETIME_FORMAT_PATTERN = "d.M.yyyy HH:mm:ss";
    public static final String DATETIME_WITHOUT_SECONDS_FORMAT_PATTERN = "d.M.yyyy HH:mm";
    /** Standardizovaný způsob formátování datumů ve formátu den.měsíc.rok (tedy bez leading zero a s pokračujícími stovkami let) */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_PATTERN);
    /** Standardizovaný způsob formátování datumů a časů ve formátu den.měsíc.rok hodiny:minuty:vteřiny */
    public static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat(DATETIME_FORMAT_PATTERN);
    /** Standardizovaný způsob formátování datumů a časů ve formátu den.měsíc.rok hodiny:minuty */
    public static final SimpleDateFormat DATETIME_WITHOUT_SECONDS_FORMAT = new SimpleDateFormat(DATETIME_WITHOUT_SECONDS_FORMAT_PATTERN);

    /**
     * Marked deprecated, so any use compiles with a deprecation warning; the two filenames below
     * are marked the same way.
     */
    @Deprecated
    public static final String HTTPS_ACME_SSL_CUSTOM_DIRECTORY = "cert";
    @Deprecated
    public static final String HTTPS_ACME_SSL_CERTIFICATE_FILENAME = "acme-fullchain.pem";
    @Deprecated
    public static final String HTTPS_ACME_SSL_PRIVATE_KEY_FILENAME = "acme-privkey.pem";

    /**
     * Název proměnné v souboru s informacemi o verzi, nesoucí verzi aplikace.
     */
    public static final String VERSION_FILE_VERSION_PROPERTY = "git.build.version";
    /**
     * Further key names read from the version information file, alongside the version key above;
     * they give the commit time, abbreviated commit id, branch and short commit message.
     */
    public static final String VERSION_FILE_VERSION_DATE_PROPERTY = "git.commit.time";
    public static final String VERSION_FILE_COMMIT_ABBREV_PROPERTY = "git.commit.id.abbrev";
    public static final String VERSION_FILE_VERSION_BRANCH_PROPERTY = "git.branch";
    public static final String VERSION_FILE_LAST_COMMIT_MESSAGE_PROPERTY = "git.commit.message.short";

    /**
     * The quoted T is a literal letter between the date and the time, HH:mm has no seconds, and Z
     * reads or writes a numeric zone offset such as +0200. Like the formatters above, this is one
     * shared instance.
     */
    public static final SimpleDateFormat VERSION_FILE_VERSION_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");

}
