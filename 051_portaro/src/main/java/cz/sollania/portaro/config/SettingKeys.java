/*
 * Declares the application's named configuration settings as typed constants that any other class
 * reads through SettingKeys. Each public static final field is a SettingKey built from two
 * strings, a section and a key name, and its declared type argument states the Java type the
 * setting's value is expected to have: Boolean, Integer, String, lists, maps or domain types such
 * as RestartingPolicy or FieldTypeFilter. Annotations on the type argument (lombok @NonNull,
 * jspecify @Nullable or @NullableNotBlank) record whether a value may be absent, and nothing in
 * this class checks them. The fields are final references assigned once when the class is
 * initialised, so there is no other shared state and no required call order.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.app.ssl.HttpsKeysSource;
import cz.sollania.portaro.auth.internal.InternalLoginCredentialsProperties;
import cz.sollania.portaro.commons.barcode.BarCodeType;
import cz.sollania.portaro.commons.date.LocalTimeRange;
import cz.sollania.portaro.commons.ip.IpAddress;
import cz.sollania.portaro.commons.ip.IpAddressRange;
import cz.sollania.portaro.commons.mail.SmtpTransportStrategy;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.pops.agreement.AgreementStyle;
import cz.sollania.portaro.record.comment.CommentStyle;
import cz.sollania.portaro.record.link.SearchElsewhereItem;
import cz.sollania.portaro.record.view.FieldTypeFilter;
import cz.sollania.portaro.setting.SettingKey;
import cz.sollania.portaro.shutdown.RestartingPolicy;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.data.domain.Sort;

/**
 * Holds only static constants. Source grouping does not follow the section strings: the same
 * section appears in several groups and one group can span several sections, so a key's section
 * must be read from its constructor call.
 */
public class SettingKeys {


    /**
     * The generic argument of each SettingKey is inferred by the diamond from the field's declared
     * type, so changing the declared type here changes the value type every reader of this key
     * gets.
     */
    public final static SettingKey<@NonNull RestartingPolicy> PERIODIAL_RESTARTING = new SettingKey<>("OPAC", "PeriodicalRestarting");
    public final static SettingKey<@NonNull Boolean> FORCE_HTTPS_ENABLED = new SettingKey<>("OPAC", "ForceHttps");
    public final static SettingKey<@NonNull Boolean> SERVER_REVERSE_PROXY = new SettingKey<>("OPAC", "BehindReverseProxy");
    /**
     * Unlike the "OPAC" server keys above, this one lives in section "OPAC_WEB" and carries no
     * nullability annotation, so code reading it cannot rely on a value being present.
     */
    public final static SettingKey<IpAddress> SERVER_LISTEN_IP = new SettingKey<>("OPAC_WEB", "ListenIp");

    /**
     * Three unannotated String keys tied to ACME certificate handling: two file locations and a
     * challenge key, all in section "OPAC_WEB".
     */
    public final static SettingKey<String> ACME_CERTIFICATE_LOCATION = new SettingKey<>("OPAC_WEB", "AcmeCertificateLocation");
    public final static SettingKey<String> ACME_PRIVATE_KEY_LOCATION = new SettingKey<>("OPAC_WEB", "AcmePrivateKeyLocation");
    public final static SettingKey<String> ACME_CHALLENGE_KEY = new SettingKey<>("OPAC_WEB", "AcmeChallengeKey");

    public final static SettingKey<@NonNull Boolean> INTERNAL_HTTPS_ENABLED = new SettingKey<>("OPAC_WEB", "InternalHttpsEnabled");
    public final static SettingKey<Integer> INTERNAL_HTTPS_PORT = new SettingKey<>("OPAC_WEB", "InternalHttpsPort");
    /**
     * Two sets of key material follow, both of String type. One names certificate, CA certificate
     * and private key locations plus a key password. The other names a keystore location, its
     * password and a key alias. This selector is typed HttpsKeysSource.
     */
    public final static SettingKey<HttpsKeysSource> INTERNAL_HTTPS_KEYS_SOURCE = new SettingKey<>("OPAC_WEB", "InternalHttpsKeysSource");
    public final static SettingKey<String> INTERNAL_HTTPS_CERTIFICATE_LOCATION = new SettingKey<>("OPAC_WEB", "InternalHttpsCertificateLocation");
    public final static SettingKey<String> INTERNAL_HTTPS_CA_CERTIFICATE_LOCATION = new SettingKey<>("OPAC_WEB", "InternalHttpsCACertificateLocation");
    public final static SettingKey<String> INTERNAL_HTTPS_PRIVATE_KEY_LOCATION = new SettingKey<>("OPAC_WEB", "InternalHttpsPrivateKeyLocation");
    /**
     * Passwords are declared as ordinary String settings, the same type as the location keys
     * around them.
     */
    public final static SettingKey<String> INTERNAL_HTTPS_PRIVATE_KEY_PASSWORD = new SettingKey<>("OPAC_WEB", "InternalHttpsPrivateKeyPassword");
    public final static SettingKey<String> INTERNAL_HTTPS_KEYSTORE_LOCATION = new SettingKey<>("OPAC_WEB", "InternalHttpsKeystoreLocation");
    public final static SettingKey<String> INTERNAL_HTTPS_KEYSTORE_PASSWORD = new SettingKey<>("OPAC_WEB", "InternalHttpsKeystorePassword");
    public final static SettingKey<String> INTERNAL_HTTPS_KEYSTORE_KEY_ALIAS = new SettingKey<>("OPAC_WEB", "InternalHttpsKeystoreKeyAlias");


    /**
     * A single required IpAddressRange sits beside two unannotated List<IpAddress> keys, so
     * internal addresses can be given both as a range and as an explicit list.
     */
    public final static SettingKey<@NonNull IpAddressRange> INTERNAL_IP_ADDRESS_RANGE = new SettingKey<>("OPAC", "VnitrniIPAdresyRozsah");
    public final static SettingKey<List<IpAddress>> INTERNAL_IP_ADDRESSES = new SettingKey<>("OPAC", "VnitrniIPAdresy");
    public final static SettingKey<List<IpAddress>> EXTERNAL_IP_ADDRESSES = new SettingKey<>("OPAC", "VnejsiIPAdresy");

    public final static SettingKey<@NonNull String> SERIAL_CODE = new SettingKey<>("KPWIN", "SERIAL");
    public final static SettingKey<String> SOLLANIA_API_KEY = new SettingKey<>("KPWIN", "SollaniaApiKey");
    public final static SettingKey<String> LICENCE_KEY = new SettingKey<>("KPWIN", "LicenceKey");

    /**
     * The only key in section "CENTRAL_INDEX"; its key name is kept exactly as written.
     */
    public final static SettingKey<@NonNull Boolean> CENTRAL_INDEX_ENABLED = new SettingKey<>("CENTRAL_INDEX", "Zapnuto");
    public final static SettingKey<@NonNull List<String>> SERVICES = new SettingKey<>("OPAC", "Services");
    /**
     * The map is keyed by Integer and maps each key to a String. CITATION_DOCTYPES_BY_FONDS and
     * RECORD_DETAIL_FIELDS_FILTERS_BY_FONDS further down use the same Integer-keyed shape.
     */
    public final static SettingKey<@NonNull Map<Integer, String>> BUILT_IN_COVERS_BY_FONDS = new SettingKey<>("OPAC", "BuiltInDefaultCovers");
    /**
     * Values are java.util.Locale instances, so a locale list such as English and Czech holds two
     * Locale objects, not language strings.
     */
    public final static SettingKey<@NonNull List<Locale>> ENABLED_LOCALES = new SettingKey<>("OPAC", "Locales");
    public final static SettingKey<@NonNull List<String>> FORBIDDEN_MENU_ITEMS = new SettingKey<>("OPAC", "ForbiddenMenuItems");
    public final static SettingKey<@NonNull Boolean> CAMERA_SCANNER_ENABLED = new SettingKey<>("OPAC", "CameraScanning");
    public final static SettingKey<@NonNull Boolean> APPSERVER_ENABLED = new SettingKey<>("OPAC", "AppserverEnabled");

    /**
     * The first two department keys use the uppercase section "OPAC_DEPARTMENT". The next two use
     * the dotted lowercase section "department.domained", so both naming styles coexist and each
     * string must be copied exactly, including case.
     */
    public final static SettingKey<@NonNull Boolean> DEPARTMENT_CREATION_ACCEPTABLE_PARENT_DEPARTMENTS_SHOW_ALL_CHILDS = new SettingKey<>("OPAC_DEPARTMENT", "CreationAcceptableParentDepartmentsShowAllChildren");
    public final static SettingKey<@NonNull List<Integer>> DEPARTMENT_CREATION_ACCEPTABLE_PARENT_DEPARTMENTS = new SettingKey<>("OPAC_DEPARTMENT", "CreationAcceptableParentDepartments");
    public final static SettingKey<@NonNull Boolean> DEPARTMENT_CREATION_CUSTOM_PARENT_DOMAIN_ENABLED = new SettingKey<>("department.domained", "customParentDomainEnabled");
    public final static SettingKey<@NullableNotBlank String> DEPARTMENT_CREATION_CUSTOM_PARENT_DOMAIN_VALUE = new SettingKey<>("department.domained", "customParentDomainValue");



    public final static SettingKey<@NullableNotBlank String> LIBRARY_NAME = new SettingKey<>("KNIHOVNA", "NAZEV");
    public final static SettingKey<@NullableNotBlank String> LIBRARY_STREET = new SettingKey<>("KNIHOVNA", "ULICE");
    public final static SettingKey<@NullableNotBlank String> LIBRARY_POSTAL_CODE = new SettingKey<>("KNIHOVNA", "PSC");
    public final static SettingKey<@NullableNotBlank String> LIBRARY_CITY = new SettingKey<>("KNIHOVNA", "MISTO");
    public final static SettingKey<@NullableNotBlank String> LIBRARY_EMAIL = new SettingKey<>("KNIHOVNA", "EMAIL");
    public final static SettingKey<@NullableNotBlank String> LIBRARY_PHONE_NUMBER = new SettingKey<>("KNIHOVNA", "TELEFON1");
    public final static SettingKey<@NullableNotBlank String> LIBRARY_CIN = new SettingKey<>("KNIHOVNA", "ICO");
    public final static SettingKey<@NullableNotBlank String> LIBRARY_VATIN = new SettingKey<>("KNIHOVNA", "DICO");
    public final static SettingKey<@NonNull List<LocalTimeRange>> LIBRARY_OPENING_MONDAY = new SettingKey<>("KNIHOVNA", "OpeningMonday");
    public final static SettingKey<@NonNull List<LocalTimeRange>> LIBRARY_OPENING_TUESDAY = new SettingKey<>("KNIHOVNA", "OpeningTuesday");
    public final static SettingKey<@NonNull List<LocalTimeRange>> LIBRARY_OPENING_WEDNESDAY = new SettingKey<>("KNIHOVNA", "OpeningWednesday");
    public final static SettingKey<@NonNull List<LocalTimeRange>> LIBRARY_OPENING_THURSDAY = new SettingKey<>("KNIHOVNA", "OpeningThursday");
    public final static SettingKey<@NonNull List<LocalTimeRange>> LIBRARY_OPENING_FRIDAY = new SettingKey<>("KNIHOVNA", "OpeningFriday");
    public final static SettingKey<@NonNull List<LocalTimeRange>> LIBRARY_OPENING_SATURDAY = new SettingKey<>("KNIHOVNA", "OpeningSaturday");
    public final static SettingKey<@NonNull List<LocalTimeRange>> LIBRARY_OPENING_SUNDAY = new SettingKey<>("KNIHOVNA", "OpeningSunday");


    // SMTP
    public final static SettingKey<@NonNull Boolean> SMTP_USE_SENDER_AND_FROM = new SettingKey<>("EMAIL", "SMTP_USE_SENDER_AND_FROM");
    /**
     * The constant name and the stored key name differ here ("SMTP_REPLYTO_ADDRESS"), so a search
     * for a stored name has to look at the string argument, not the field name.
     */
    public final static SettingKey<@NullableNotBlank String> SMTP_FROM_LIBRARY_MAILS_REPLY_TO_ADDRESS = new SettingKey<>("EMAIL", "SMTP_REPLYTO_ADDRESS");
    public final static SettingKey<@NullableNotBlank String> SMTP_SENDER_ADDRESS = new SettingKey<>("EMAIL", "SMTP_SENDER_ADDRESS");
    public final static SettingKey<String> SMTP_SENDER_NAME = new SettingKey<>("EMAIL", "SMTP_SENDER_NAME");
    /**
     * Another key whose constant name and stored name differ: SMTP_TRANSPORT_STRATEGY is read from
     * "MAIL_PROVIDER" and typed as SmtpTransportStrategy.
     */
    public final static SettingKey<@NonNull SmtpTransportStrategy> SMTP_TRANSPORT_STRATEGY = new SettingKey<>("EMAIL", "MAIL_PROVIDER");
    public final static SettingKey<@NonNull Boolean> SMTP_AUTHENTICATION_ENABLED = new SettingKey<>("EMAIL", "SMTP_AUTH");
    public final static SettingKey<@NullableNotBlank String> SMTP_SERVER_ADDRESS = new SettingKey<>("EMAIL", "SMTP_SERVER_ADDRESS");
    public final static SettingKey<@NonNull Integer> SMTP_SERVER_PORT = new SettingKey<>("EMAIL", "SMTP_SERVER_PORT");
    public final static SettingKey<@NullableNotBlank String> SMTP_SERVER_USERNAME = new SettingKey<>("EMAIL", "SMTP_USER");
    public final static SettingKey<@NullableNotBlank String> SMTP_SERVER_PASSWORD = new SettingKey<>("EMAIL", "SMTP_PASSWORD");


    // sms
    public final static SettingKey<@NonNull Boolean> SMS_ENABLED = new SettingKey<>("sms", "enabled");


    /**
     * Holds a required list of InternalLoginCredentialsProperties, the only key in this class
     * typed by the auth package.
     */
    public final static SettingKey<@NonNull List<InternalLoginCredentialsProperties>> USER_INTERNAL_LOGIN_CREDENTIALS_PROPERTIES = new SettingKey<>("OPAC_USER", "Login");
    /**
     * Two unannotated field-name lists, one for readers and one for librarians, both in section
     * "OPAC_USER".
     */
    public final static SettingKey<List<String>> USER_REQUIRED_FIELDS = new SettingKey<>("OPAC_USER", "ReaderRequiredProperties");
    public final static SettingKey<List<String>> USER_REQUIRED_FIELDS_FOR_LIBRARIAN = new SettingKey<>("OPAC_USER", "ReaderRequiredPropertiesForLibrarian");
    public final static SettingKey<@NonNull Boolean> USER_MAIL_ACTIVATION_ENABLED = new SettingKey<>("OPAC_USER", "UserMailActivation");
    /**
     * The plain list of self-creation fields sits beside a map from a String key to a list of
     * field names. The list's stored name is "VlastnostiCtenareVPlneRegistraci" as written.
     */
    public final static SettingKey<List<String>> USER_SELF_CREATION_FIELDS = new SettingKey<>("OPAC_USER", "VlastnostiCtenareVPlneRegistraci");
    public final static SettingKey<Map<String, List<String>>> USER_SELF_CREATION_FIELDS_BY_CATEGORY = new SettingKey<>("OPAC_USER", "UserSelfCreationFieldsByCategory");
    public final static SettingKey<@NonNull List<String>> USER_SELF_EDITATION_FIELDS = new SettingKey<>("OPAC_USER", "CtenaremEditovatelneVlastnostiCtenare");
    public final static SettingKey<@NonNull List<String>> READER_EDITABLE_FIELDS_BY_EDITOR = new SettingKey<>("OPAC_USER", "ReaderEditableFieldsByEditor");
    public final static SettingKey<@NonNull Boolean> FULL_REGISTRATION_ENABLED = new SettingKey<>("OPAC_USER", "FullRegistration");
    public final static SettingKey<@NonNull Boolean> FORGOTTEN_CREDENTIALS_ENABLED = new SettingKey<>("OPAC_USER", "ForgottenCredentialsEnabled");
    /**
     * Placed among user keys but stored under section "OPAC", not "OPAC_USER".
     */
    public final static SettingKey<@NonNull Boolean> MONEY_ENABLED = new SettingKey<>("OPAC", "Money");
    public final static SettingKey<@NullableNotBlank String> DEFAULT_BY_READER_FULL_REGISTRATION_READER_CATEGORY = new SettingKey<>("OPAC_USER", "DefaultByReaderFullRegistrationReaderCategory");
    public final static SettingKey<@Nullable Integer> DEFAULT_EDITOR_ACCOUNT_GROUP = new SettingKey<>("OPAC_USER", "DefaultEditorAccountGroupId");
    public final static SettingKey<@NonNull Integer> DEFAULT_EDITOR_ACCOUNT_EDIT_LEVEL = new SettingKey<>("user.editoraccount", "defaultEditLevel");
    public final static SettingKey<@NonNull Boolean> SHOW_USER_REGISTRATION_AGREEMENT_PRINT_BUTTON = new SettingKey<>("OPAC_USER", "ShowUserRegistrationAgreementPrintButton");
    public final static SettingKey<@NonNull Boolean> SHOW_USER_RECEIPT_OF_PAYMENT_PRINT_BUTTON = new SettingKey<>("OPAC_USER", "ShowUserReceiptOfPaymentPrintButton");
    public final static SettingKey<@NonNull Boolean> SHOW_USER_LOAN_CONFIRMATION_PRINT_BUTTON = new SettingKey<>("OPAC_USER", "ShowUserLoanConfirmationPrintButton");
    public final static SettingKey<@NonNull Boolean> SHOW_USER_PREFERENCES_BUTTON = new SettingKey<>("OPAC_USER", "ShowUserPreferencesButton");
    public final static SettingKey<@NonNull Boolean> READER_SELF_REGISTRATION_EXTEND_FOR_ALL_USERS = new SettingKey<>("OPAC_USER", "ReaderSelfRegistrationExtendForAllUsers");
    /**
     * Both card-number and barcode generation flags use section "CTEN" and abbreviated key names,
     * kept exactly as written.
     */
    public final static SettingKey<@NonNull Boolean> AUTOGENERATE_USER_CARD_NUMBER = new SettingKey<>("CTEN", "AutoGenCisLeg");
    public final static SettingKey<@NonNull Boolean> AUTOGENERATE_USER_BARCODE = new SettingKey<>("CTEN", "AutoGenBarCod");
    public final static SettingKey<List<String>> READER_SELF_REGISTRATION_EXTEND_READER_CATEGORIES = new SettingKey<>("OPAC_USER", "ReaderSelfRegistrationExtendReaderCategories");
    public final static SettingKey<@NonNull Boolean> SHOW_TERMS_AND_CONDITIONS_IF_EXTENDING_REGISTRATION = new SettingKey<>("OPAC_USER", "ShowTermsAndConditionsIfExtendingRegistration");
    public final static SettingKey<@NonNull Boolean> SHOW_USER_STATEMENT_IF_EXTENDING_REGISTRATION = new SettingKey<>("OPAC_USER", "ShowUserStatementIfExtendingRegistration");
    /**
     * An unannotated Integer whose unit, by its name, is days. Readers must handle a missing value
     * themselves.
     */
    public final static SettingKey<Integer> REGISTRATION_PERIOD_EXTENSION_THRESHOLD_DAYS = new SettingKey<>("OPAC_USER", "RegistrationPeriodExtensionThresholdDays");

    /**
     * An unannotated list of Integer values in section "CTEN".
     */
    public final static SettingKey<List<Integer>> BUILDINGS_DEFAULT = new SettingKey<>("CTEN", "INIT_BUDOVY");


    public final static SettingKey<@NonNull Boolean> RECORD_MARC_TAB_ENABLED = new SettingKey<>("OPAC_RECORD", "MarcTab");
    public final static SettingKey<@NonNull Boolean> AUTHORITY_DETAIL_TAB_ENABLED = new SettingKey<>("OPAC_RECORD", "AuthorityDetailTab");
    public final static SettingKey<@NonNull Boolean> DOCUMENT_DETAIL_TAB_ENABLED = new SettingKey<>("OPAC_RECORD", "DocumentDetailTab");
    public final static SettingKey<@NonNull Boolean> DOCUMENT_EXEMPLARS_TAB_ENABLED = new SettingKey<>("OPAC_RECORD", "DocumentExemplarsTab");
    public final static SettingKey<@NonNull Boolean> SHOW_ALL_RECORD_FIELDS_ENABLED = new SettingKey<>("OPAC_RECORD", "DetailTabShowAllFields");
    /**
     * Template keys are unannotated Strings. The names do not match one-to-one:
     * DOCUMENT_NEXT_TO_HEADER_TEMPLATE reads "TemplateDocumentDetailRightPanel" and
     * DOCUMENT_NEXT_TO_COVER_TEMPLATE reads "TemplateDocumentDetailUnderTitle".
     */
    public final static SettingKey<String> AUTHORITY_TEMPLATE = new SettingKey<>("OPAC_RECORD", "TemplateAuthorityDetailUnderTitle");
    public final static SettingKey<String> DOCUMENT_UNDER_COVER_TEMPLATE = new SettingKey<>("OPAC_RECORD", "TemplateDocumentDetailUnderCover");
    public final static SettingKey<String> DOCUMENT_NEXT_TO_HEADER_TEMPLATE = new SettingKey<>("OPAC_RECORD", "TemplateDocumentDetailRightPanel");
    public final static SettingKey<String> DOCUMENT_NEXT_TO_COVER_TEMPLATE = new SettingKey<>("OPAC_RECORD", "TemplateDocumentDetailUnderTitle");
    public final static SettingKey<@NonNull Map<Integer, String>> CITATION_DOCTYPES_BY_FONDS = new SettingKey<>("OPAC_RECORD", "CitationDoctypes");
    public final static SettingKey<@NonNull String> CITATION_SERVICE = new SettingKey<>("OPAC_RECORD", "CitationService");
    public final static SettingKey<@NonNull Integer> SIMILAR_DOCUMENTS_LIMIT = new SettingKey<>("OPAC_RECORD", "SimilarDocumentsCount");
    /**
     * The value type is java.util.UUID and may be null.
     */
    public final static SettingKey<@Nullable UUID> AUTHORITY_HIERARCHY_ROOT = new SettingKey<>("OPAC_RECORD", "AuthorityHierarchyRoot");
    /**
     * CommentStyle is read from key "CommentRestriction", another case where constant name and
     * stored name differ.
     */
    public final static SettingKey<@NonNull CommentStyle> COMMENT_STYLE = new SettingKey<>("OPAC_RECORD", "CommentRestriction");
    public final static SettingKey<List<SearchElsewhereItem>> SEARCH_ELSEWHERE_ITEMS = new SettingKey<>("OPAC_RECORD", "SearchElsewhere");
    /**
     * A single required FieldTypeFilter sits next to an Integer-keyed map of further
     * FieldTypeFilter values at the line below.
     */
    public final static SettingKey<@NonNull FieldTypeFilter> DOCUMENT_DETAIL_FIELDS_FILTER = new SettingKey<>("OPAC_RECORD", "DetailTabFields");
    public final static SettingKey<@NonNull Map<Integer, FieldTypeFilter>> RECORD_DETAIL_FIELDS_FILTERS_BY_FONDS = new SettingKey<>("OPAC_RECORD", "DetailTabFieldsByFonds");
    public final static SettingKey<@NonNull Boolean> SHOW_EDITED_INDICATORS_ENABLED = new SettingKey<>("OPAC_RECORD", "ShowEditedIndicators");
    public final static SettingKey<@NonNull Boolean> SHOW_EDITED_FIELD_IDENTIFIERS_ENABLED = new SettingKey<>("OPAC_RECORD", "ShowEditedFieldIdentifiers");
    public final static SettingKey<@NonNull Boolean> PUBLISHING_DOCUMENT_FINISHED_CATALOGIZATION = new SettingKey<>("OPAC_RECORD", "PublishingDocumentFinishedCatalogization");
    public final static SettingKey<@NonNull Boolean> DOCUMENT_ARTICLES_TAB_ENABLED = new SettingKey<>("OPAC_RECORD", "DocumentArticlesTab");
    /**
     * A required list of Integer field numbers.
     */
    public final static SettingKey<@NonNull List<Integer>> DOCUMENT_PARTS_CONTAINING_FIELD_NUMBERS = new SettingKey<>("OPAC_RECORD", "DocumentPartsContainingFieldNumbers");
    public final static SettingKey<@NonNull Boolean> RATING_ENABLED = new SettingKey<>("OPAC_RECORD", "RatingEnabled");

    /**
     * Search settings in section "OPAC_SEARCH" start here.
     */
    public final static SettingKey<@NonNull Boolean> ONLY_USED_AUTHORITIES_SHOW_ENABLED = new SettingKey<>("OPAC_SEARCH", "ShowOnlyUsedAuthorities");
    public final static SettingKey<@NonNull Boolean> MOST_LENT_DOCUMENTS_WITH_PERIODICALS_ENABLED = new SettingKey<>("OPAC_SEARCH", "MostLentIncludePerio");
    /**
     * Required String with the suffix 1 in both the constant and the key name.
     */
    public final static SettingKey<@NonNull String> GLOBAL_SEARCH_TEMPLATE_1 = new SettingKey<>("OPAC_SEARCH", "VzorGlobalniHledaniPokus1");
    public final static SettingKey<String> SEARCH_DOCUMENT_TEMPLATE = new SettingKey<>("OPAC_SEARCH", "TemplateDocumentSearchMain");
    public final static SettingKey<String> SEARCH_DOCUMENT_MORE_TEMPLATE = new SettingKey<>("OPAC_SEARCH", "TemplateDocumentSearchMore");
    public final static SettingKey<String> SEARCH_AUTHORITY_TEMPLATE = new SettingKey<>("OPAC_SEARCH", "TemplateAuthoritySearch");
    /**
     * Required String template for authority search.
     */
    public final static SettingKey<@NonNull String> AUTHORITY_GLOBAL_SEARCH_QUERY_TEMPLATE = new SettingKey<>("OPAC_SEARCH", "AuthorityGlobalSearchTemplate");
    public final static SettingKey<@NonNull Integer> BASIC_MODE_SEARCH_FIELDS_COUNT = new SettingKey<>("OPAC_SEARCH", "BasicModeSearchFieldsCount");
    public final static SettingKey<List<String>> FORM_SEARCH_FIELDS = new SettingKey<>("OPAC_SEARCH", "FormSearchFields");
    /**
     * The required list of expanded facets is separate from the unannotated full facet list on the
     * next line.
     */
    public final static SettingKey<@NonNull List<String>> DEFAULT_EXPANDED_FACETS = new SettingKey<>("OPAC_SEARCH", "DefaultneRozbaleneRezy");
    public final static SettingKey<List<String>> FACETS = new SettingKey<>("OPAC_SEARCH", "Rezy");
    /**
     * Required Integer limit, stored under "MaxKlicuRezu".
     */
    public final static SettingKey<@NonNull Integer> FACET_KEYS_MAX_COUNT = new SettingKey<>("OPAC_SEARCH", "MaxKlicuRezu");
    /**
     * Nullable Integer in the dotted section "search.facet", unlike the uppercase "OPAC_SEARCH"
     * keys around it.
     */
    public final static SettingKey<@Nullable Integer> DOCUMENT_MIN_YEAR = new SettingKey<>("search.facet", "documentMinYear");

    public final static SettingKey<@NonNull Integer> DOCUMENT_SEARCH_PAGE_SIZE = new SettingKey<>("OPAC_SEARCH", "VelikostStrankyDokumentuPlne");
    public final static SettingKey<@NonNull Integer> AUTHORITY_SEARCH_PAGE_SIZE = new SettingKey<>("OPAC_SEARCH", "VelikostStrankyAutorit");
    /**
     * SortingItem is referenced by its fully qualified name, as it is not imported.
     */
    public final static SettingKey<@NonNull List<cz.sollania.portaro.sorting.SortingItem>> SEARCH_SORTINGS = new SettingKey<>("OPAC_SEARCH", "Sortings");
    public final static SettingKey<@NonNull List<cz.sollania.portaro.sorting.SortingItem>> AUTHORITY_SEARCH_SORTINGS = new SettingKey<>("OPAC_SEARCH", "AuthoritySortings");

    /**
     * Unannotated list of String dataset names.
     */
    public final static SettingKey<List<String>> ENABLED_LOCAL_DATASETS = new SettingKey<>("OPAC_SEARCH", "LocalDatasets");

    /**
     * The show-all flag is required, while the Integer id list after it is unannotated.
     */
    public final static SettingKey<@NonNull Boolean> SHOW_ALL_ZSERVERS = new SettingKey<>("OPAC_SEARCH", "ZServersShowAll");
    public final static SettingKey<List<Integer>> ENABLED_ZSERVERS = new SettingKey<>("OPAC_SEARCH", "ZServers");
    public final static SettingKey<@NonNull Boolean> GLOBAL_SEARCH_INPUT_ENABLED = new SettingKey<>("OPAC_SEARCH", "GlobalSearchInputEnabled");

    /**
     * Exemplar keys mix section "OPAC_EXEMP" with "EXEMP". The flags at the lines below that use
     * "EXEMP" have uppercase joined key names.
     */
    public final static SettingKey<@NonNull List<Integer>> FORBIDDEN_EXEMPLARS = new SettingKey<>("OPAC_EXEMP", "ForbiddenExemplars");
    public final static SettingKey<@NonNull List<Integer>> EXEMPLAR_STATUSES = new SettingKey<>("OPAC_EXEMP", "ExemplarStatuses");
    public final static SettingKey<@NonNull Boolean> EXEMPLAR_TABS_BY_BUILDINGS_ENABLED = new SettingKey<>("OPAC_EXEMP", "ExemplarTabsByBuildings");
    public final static SettingKey<@NonNull Boolean> BUILDING_SCOPE_ACCESS_NUMBERS_UNIQUENESS_ENABLED = new SettingKey<>("EXEMP", "PRIRUSTKYDLEBUDOV");
    public final static SettingKey<@NonNull Boolean> TITLE_SIGNATURES_ENABLED = new SettingKey<>("EXEMP", "POUZIVATTITULOVESIGNATURY");
    public final static SettingKey<@NonNull Boolean> DISCARD_NUMBERS_WITHIN_BUILDING_ENABLED = new SettingKey<>("EXEMP", "UBYTKYDLEBUDOV");
    /**
     * Required String naming the exemplar placement property, read from
     * "ExemplarPlacementInfoProperty".
     */
    public final static SettingKey<@NonNull String> REGAL_MAP_PROPERTY = new SettingKey<>("OPAC_EXEMP", "ExemplarPlacementInfoProperty");
    public final static SettingKey<List<String>> ISSUE_COLUMNS = new SettingKey<>("OPAC_EXEMP", "IssueColumns");
    public final static SettingKey<List<String>> EXEMPLAR_DEFAULT_COLUMNS = new SettingKey<>("OPAC_EXEMP", "ExemplarColumns");
    /**
     * Integer-keyed map of column-name lists, beside the unannotated default column list above it.
     */
    public final static SettingKey<Map<Integer, List<String>>> EXEMPLAR_COLUMNS_BY_FONDS = new SettingKey<>("OPAC_EXEMP", "ExemplarColumnsByFonds");
    /**
     * The two editable-property lists use section "EVERBIS".
     */
    public final static SettingKey<List<String>> EDITABLE_ISSUE_PROPS = new SettingKey<>("EVERBIS", "EditovatelneVlastnostiCisla");
    public final static SettingKey<List<String>> EDITABLE_EXEMPLAR_PROPS = new SettingKey<>("EVERBIS", "EditovatelneVlastnostiExemplare");
    /**
     * Required Integer in section "VYPUC", read from "BCVALIDLEN".
     */
    public final static SettingKey<@NonNull Integer> EXEMPLAR_BAR_CODE_MAX_LENGTH = new SettingKey<>("VYPUC", "BCVALIDLEN");
    /**
     * Lists of Spring Data Sort.Order, each holding a property and direction. When combined into a
     * Sort, earlier entries take precedence over later ones.
     */
    public final static SettingKey<List<Sort.Order>> EXEMPLAR_SORT_PROPS = new SettingKey<>("OPAC_EXEMP", "ExemplarSorting");
    public final static SettingKey<List<Sort.Order>> BINDING_SORT_PROPS = new SettingKey<>("OPAC_EXEMP", "BindingSorting");
    public final static SettingKey<List<Sort.Order>> ISSUE_SORT_PROPS = new SettingKey<>("OPAC_EXEMP", "IssueSorting");
    /**
     * An unannotated list of BarCodeType values.
     */
    public final static SettingKey<List<BarCodeType>> EXEMPLAR_BARCODE_TYPES = new SettingKey<>("EXEMP", "ExemplarBarCodeType");

    /**
     * Nullable Integer in section "EXT_ZDROJE".
     */
    public final static SettingKey<@Nullable Integer> EXTERNAL_RESOURCES_FOND = new SettingKey<>("EXT_ZDROJE", "EXTZFOND");

    /**
     * The only key in section "GDPR".
     */
    public final static SettingKey<@NonNull Boolean> SHOW_ANONYMIZATION_QUESTION_DIALOG = new SettingKey<>("GDPR", "ShowAnonymizationDialogIfNotSet");

    /**
     * AgreementStyle in section "POPS", with no nullability annotation.
     */
    public final static SettingKey<AgreementStyle> AGREEMENT_STYLE = new SettingKey<>("POPS", "AgreementStyle");

    public final static SettingKey<@Nullable Integer> DEFAULT_LOCATION = new SettingKey<>("EXEMP", "DEFAULTLOKACE");
    public final static SettingKey<Integer> DEFAULT_STATUS = new SettingKey<>("EXEMP", "DEFAULTSTATUS");
    public final static SettingKey<String> DEFAULT_THEMATIC_GROUP = new SettingKey<>("EXEMP", "DEFAULTTEMSKUP");
    public final static SettingKey<String> DEFAULT_ACQUISITION_WAY = new SettingKey<>("EXEMP", "DEFAULTZPNAB");
    public final static SettingKey<@NullableNotBlank String> DEFAULT_LOAN_CATEGORY = new SettingKey<>("EXEMP", "DEFAULTKATVYP");
    public final static SettingKey<@NullableNotBlank String> DEFAULT_READER_CATEGORY = new SettingKey<>("CTEN", "DEFKATCTEN");

}
