package cz.sollania.portaro.config;

import com.fasterxml.jackson.core.type.TypeReference;
import cz.sollania.portaro.alert.Alert;
import cz.sollania.portaro.app.ssl.HttpsKeysSource;
import cz.sollania.portaro.auth.bankid.BankIDAuthorizationCodeAuthSettingKeys;
import cz.sollania.portaro.auth.cas.CasAuthSettingKeys;
import cz.sollania.portaro.auth.cas.CasTicketValidatorProtocol;
import cz.sollania.portaro.auth.credreg.CredentialsRegistrationSettingKeys;
import cz.sollania.portaro.auth.ezak.EzakAuthSettingKeys;
import cz.sollania.portaro.auth.internal.InternalLoginCredentialsProperties;
import cz.sollania.portaro.auth.ldap.LdapAuthSettingKeys;
import cz.sollania.portaro.auth.mojeid.MojeIDAuthorizationCodeAuthSettingKeys;
import cz.sollania.portaro.auth.multifactor.MultifactorAuthSettingKeys;
import cz.sollania.portaro.auth.oauth2.authorizationcode.OAuth2AuthorizationCodeAuthSettingKeys;
import cz.sollania.portaro.auth.pairing.PairingSettingKeys;
import cz.sollania.portaro.auth.saml2.idp.Saml2IdentityProviderSettingKeys;
import cz.sollania.portaro.auth.saml2.sp.Saml2ServiceProviderSettingKeys;
import cz.sollania.portaro.auth.sidechannel.SideChannelAuthSettingKeys;
import cz.sollania.portaro.bool.StringToBooleanConverter;
import cz.sollania.portaro.commons.barcode.BarCodeType;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.convert.ChainingConverter;
import cz.sollania.portaro.commons.convert.ConversionTableConverter;
import cz.sollania.portaro.commons.convert.EToEConverter;
import cz.sollania.portaro.commons.convert.JsonToObjectConverter;
import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.convert.StringToAnyListConverter;
import cz.sollania.portaro.commons.convert.StringToDoubleConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerAnyMapConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerListConverter;
import cz.sollania.portaro.commons.convert.StringToLocaleConverter;
import cz.sollania.portaro.commons.convert.StringToNotBlankStringConverter;
import cz.sollania.portaro.commons.convert.StringToStringListConverter;
import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.ip.EmptyIpAddressRange;
import cz.sollania.portaro.commons.ip.StringToIpAddressConverter;
import cz.sollania.portaro.commons.ip.StringToRozsahIpAdresConverter;
import cz.sollania.portaro.commons.mail.SmtpTransportStrategy;
import cz.sollania.portaro.commons.object.CompositeAddableAllValuesProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.web.HtmlLink;
import cz.sollania.portaro.databasebackup.DbBackupSettingKeys;
import cz.sollania.portaro.erp.ErpSettingsKeys;
import cz.sollania.portaro.erp.data.dataview.ErpCustomDataViewPagesHolder;
import cz.sollania.portaro.erp.data.homepage.ErpHomepageLinkCardsHolder;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.ExemplarSettingKeys;
import cz.sollania.portaro.ext.alive.AliveSettingKeys;
import cz.sollania.portaro.ext.bakalari.BakalariSettingKeys;
import cz.sollania.portaro.ext.clickhouse.ClickhouseSettingKeys;
import cz.sollania.portaro.ext.cpk.CpkSettingKeys;
import cz.sollania.portaro.ext.edookit.EdookitSettingKeys;
import cz.sollania.portaro.ext.edupage.EdupageSettingKeys;
import cz.sollania.portaro.ext.ifis.IfisSettingKeys;
import cz.sollania.portaro.ext.ldap.LdapSettingKeys;
import cz.sollania.portaro.ext.obalkyknih.ObalkyknihSettingKeys;
import cz.sollania.portaro.ext.powerkey.PowerkeySettingKeys;
import cz.sollania.portaro.ext.report.server.ReportServerSettingsKeys;
import cz.sollania.portaro.ext.sol.SolSettingKeys;
import cz.sollania.portaro.ext.sutin.SutinSettingKeys;
import cz.sollania.portaro.ext.unis.UnisSettingKeys;
import cz.sollania.portaro.ext.unob.UnobSettingKeys;
import cz.sollania.portaro.ext.ziskej.ZiskejSettingKeys;
import cz.sollania.portaro.file.FileSettingKeys;
import cz.sollania.portaro.layout.json.GenericLayoutSettingHolder;
import cz.sollania.portaro.loan.LoanSettingKeys;
import cz.sollania.portaro.loan.ill.IllSettingKeys;
import cz.sollania.portaro.loan.ill.LibraryNameGenerationMode;
import cz.sollania.portaro.loan.ill.LibraryNameSiglaInsertionMode;
import cz.sollania.portaro.ncip.NcipSettingKeys;
import cz.sollania.portaro.oai.provider.impl.OaiSettingKeys;
import cz.sollania.portaro.opening.StringToTimeRangeConverter;
import cz.sollania.portaro.payment.PaymentSettingKeys;
import cz.sollania.portaro.pops.agreement.AgreementStyle;
import cz.sollania.portaro.record.RecordSettingKeys;
import cz.sollania.portaro.record.comment.CommentStyle;
import cz.sollania.portaro.record.detail.UnknownFieldTypeDisablementState;
import cz.sollania.portaro.record.export.RecordExportSettingKeys;
import cz.sollania.portaro.record.link.SearchElsewhereItem;
import cz.sollania.portaro.record.view.StringToFieldTypeFilterConverter;
import cz.sollania.portaro.record.view.StringToIntegerFieldTypeFilterMapConverter;
import cz.sollania.portaro.search.sorting.StringToSortOrderConverter;
import cz.sollania.portaro.setting.AllBySectionsLoader;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.DefaultSettingLoader;
import cz.sollania.portaro.setting.DefaultSettingsRepoToCacheLoader;
import cz.sollania.portaro.setting.IniValueLoadException;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.setting.SettingRepo;
import cz.sollania.portaro.setting.SettingTypeDto;
import cz.sollania.portaro.shutdown.RestartingPolicy;
import cz.sollania.portaro.sip2.server.impl.Sip2ServerSettingKeys;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.time.StringToDurationConverter;
import cz.sollania.portaro.user.ReaderAccountSettingKeys;
import cz.sollania.portaro.user.UserSettingKeys;
import cz.sollania.portaro.user.payment.provider.PaymentProviderSettingKeys;
import cz.sollania.portaro.user.payment.provider.csobgw.CsobGwSettingKeys;
import cz.sollania.portaro.user.payment.provider.manual.ManualPaymentProviderSettingKeys;
import cz.sollania.portaro.user.registration.RegistrationSettingKeys;
import cz.sollania.portaro.verbisboxer.manager.VerbisboxerManagerApiSettingKeys;
import cz.sollania.portaro.view.web.CatalogWebSettingsKeys;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import lombok.NonNull;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration that builds the single SettingLoader bean. Every setting key it will
 * resolve is registered here, together with the converter that turns the raw string into a typed
 * value.
 */
@Configuration
public class CoreConfig {

    /**
     * Gets the finished loader as a cleaner, so clearing caches also drops resolved setting
     * values.
     */
    @NonNull
    private final CacheService cacheService;

    /**
     * Source of custom setting values. The name says environment variables are considered
     * alongside stored values.
     */
    @NonNull
    private final AllBySectionsLoader<CustomSetting<String>> envVariablesAwareCustomSettingLoader;

    /**
     * Source of setting type definitions. The repo-to-cache loader receives it next to the custom
     * values.
     */
    @NonNull
    private final AllBySectionsLoader<SettingTypeDto<String>> settingTypeLoader;

    /**
     * Shared alert aggregator. This config adds a provider to it so setting load failures show up
     * as global alerts.
     */
    @NonNull
    private final CompositeAddableAllValuesProvider<Alert> globalAlertsProvider;

    /**
     * Builds the loader in three stages: a cache-filling loader, a repo wrapping it, and the
     * public loader on top. It then registers every key with a converter and a null-source policy.
     * A key that is not registered here cannot be resolved through this bean.
     */
    @Bean
    public SettingLoader settingLoader() {
        // This one instance is shared by the repo below and by the alert provider. Alerts
        // therefore always describe this loader's most recent reload, not some other copy.
        DefaultSettingsRepoToCacheLoader loader = new DefaultSettingsRepoToCacheLoader(
                departmentLoader(),
                realRootDepartmentProvider(),
                settingTypeLoader,
                envVariablesAwareCustomSettingLoader
        );
        // The repo resolves values per department through the department loader. The cache-filling
        // loader does the actual loading.
        SettingRepo settingValueResolver = new SettingRepo(departmentLoader(), loader);
        // The public loader starts from the root department provider. This differs from the "real"
        // root provider given to the cache loader, so the two roots need not be the same.
        DefaultSettingLoader bean = new DefaultSettingLoader(rootDepartmentProvider(), settingValueResolver);
        // The lambda runs each time alerts are collected, not once at startup. Errors from a later
        // reload appear without re-registering, and errors cleared by a successful reload
        // disappear.
        globalAlertsProvider.withProvider(() -> ListUtil.convert(
                loader.getLastReloadExceptions(),
                (IniValueLoadException e) -> _lambda$settingLoader$1(e)
        ));
        // Registered before any key is added. Registration only hands over the reference, so later
        // key registrations still apply to the same bean.
        cacheService.registerCleaner(bean);

        // Without a configured server URL the loader gives null rather than failing. Code that
        // builds absolute links must handle the missing value.
        bean.registerKeyReturningNullWhenNullSource(CoreSettingKeys.SERVER_URL, EToEConverter.create());

        // The value is looked up in the restarting policy's INI conversion table. A missing value
        // fails the lookup, and so does any string that is not in the table.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.PERIODIAL_RESTARTING, new ConversionTableConverter<>(RestartingPolicy.INI_CONVERSION_TABLE));
        bean.registerKeyThrowingWhenNullSource(SettingKeys.FORCE_HTTPS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SERVER_REVERSE_PROXY, StringToBooleanConverter.notAllowingNullSource());
        // A missing listen IP yields null. The value is only parsed when it is present.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SERVER_LISTEN_IP, new StringToIpAddressConverter());
        bean.registerKeyThrowingWhenNullSource(CoreSettingKeys.HTML_FRAME_EMBEDDING_ALLOWED, StringToBooleanConverter.notAllowingNullSource());
        // A missing range falls back to a fresh empty range object instead of null. Membership
        // checks can then run without a null test.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.INTERNAL_IP_ADDRESS_RANGE, new StringToRozsahIpAdresConverter(), EmptyIpAddressRange::new);
        // A missing value gives an empty list. The address converter parses each item, so one
        // malformed address makes the whole value fail.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.INTERNAL_IP_ADDRESSES, StringToAnyListConverter.create(new StringToIpAddressConverter()), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.EXTERNAL_IP_ADDRESSES, StringToAnyListConverter.create(new StringToIpAddressConverter()), List::of);
        // Both ACME file locations use the throwing variant, so each must resolve to a value. The
        // challenge key below may be absent and yields null.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.ACME_CERTIFICATE_LOCATION, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.ACME_PRIVATE_KEY_LOCATION, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.ACME_CHALLENGE_KEY, EToEConverter.create());

        // https server settings
        bean.registerKeyThrowingWhenNullSource(SettingKeys.INTERNAL_HTTPS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The port is nullable, so an unset port is left for the HTTPS setup to decide.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_PORT, new StringToIntegerConverter());
        // Where HTTPS keys come from is picked by table lookup. The file, keystore and password
        // keys below are all nullable, since only some of them apply to a given key source.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.INTERNAL_HTTPS_KEYS_SOURCE, new ConversionTableConverter<>(HttpsKeysSource.CONVERSION_TABLE));
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_CERTIFICATE_LOCATION, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_CA_CERTIFICATE_LOCATION, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_PRIVATE_KEY_LOCATION, EToEConverter.create());
        // Secrets pass through unchanged, and null means not configured.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_PRIVATE_KEY_PASSWORD, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_KEYSTORE_LOCATION, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_KEYSTORE_PASSWORD, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.INTERNAL_HTTPS_KEYSTORE_KEY_ALIAS, EToEConverter.create());

        // Locales are required. Each item goes through the locale converter, so an empty or
        // unparseable item fails the whole list.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.ENABLED_LOCALES, StringToAnyListConverter.create(new StringToLocaleConverter()));
        // Unset means nothing is forbidden, which is an empty list rather than null.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.FORBIDDEN_MENU_ITEMS, new StringToStringListConverter(), List::of);
        // A map keyed by integers, with string values passed through. An unset value gives an
        // empty immutable map.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.BUILT_IN_COVERS_BY_FONDS,
                new StringToIntegerAnyMapConverter(EToEConverter.create()),
                Map::of
        );
        bean.registerKeyThrowingWhenNullSource(SettingKeys.CAMERA_SCANNER_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        bean.registerKeyThrowingWhenNullSource(SettingKeys.APPSERVER_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // Serial code and API key use the throwing variant, so a missing value fails. The licence
        // key below may be missing and yields null.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SERIAL_CODE, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SOLLANIA_API_KEY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LICENCE_KEY, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.CENTRAL_INDEX_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Unset means an empty list of services.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.SERVICES, new StringToStringListConverter(), List::of);

        bean.registerKeyThrowingWhenNullSource(SettingKeys.DEPARTMENT_CREATION_ACCEPTABLE_PARENT_DEPARTMENTS_SHOW_ALL_CHILDS, StringToBooleanConverter.notAllowingNullSource());
        // Integer list of acceptable parent departments. Unset gives an empty list, which callers
        // may read together with the show-all-children flag above.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.DEPARTMENT_CREATION_ACCEPTABLE_PARENT_DEPARTMENTS, new StringToIntegerListConverter(), List::of);
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DEPARTMENT_CREATION_CUSTOM_PARENT_DOMAIN_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Only meaningful when the custom parent domain flag is on, so it may be null otherwise.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEPARTMENT_CREATION_CUSTOM_PARENT_DOMAIN_VALUE, EToEConverter.create());

        // další (obecná) nastavení
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_NAME, EToEConverter.create());
        // Library contact fields are all nullable. Templates and documents that print them must
        // allow for absent values.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_STREET, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_POSTAL_CODE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_CITY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_EMAIL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_PHONE_NUMBER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_CIN, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.LIBRARY_VATIN, EToEConverter.create());

        // Each day is a comma-separated list of time ranges, for example two ranges split by a
        // comma for a lunch break. A day with no value gives an empty list, not null.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.LIBRARY_OPENING_MONDAY, StringToAnyListConverter.create(new StringToTimeRangeConverter(), ","), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.LIBRARY_OPENING_TUESDAY, StringToAnyListConverter.create(new StringToTimeRangeConverter(), ","), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.LIBRARY_OPENING_WEDNESDAY, StringToAnyListConverter.create(new StringToTimeRangeConverter(), ","), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.LIBRARY_OPENING_THURSDAY, StringToAnyListConverter.create(new StringToTimeRangeConverter(), ","), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.LIBRARY_OPENING_FRIDAY, StringToAnyListConverter.create(new StringToTimeRangeConverter(), ","), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.LIBRARY_OPENING_SATURDAY, StringToAnyListConverter.create(new StringToTimeRangeConverter(), ","), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.LIBRARY_OPENING_SUNDAY, StringToAnyListConverter.create(new StringToTimeRangeConverter(), ","), List::of);

        // The default locale is required. An unparseable locale string fails conversion.
        bean.registerKeyThrowingWhenNullSource(CoreSettingKeys.DEFAULT_LOCALE, new StringToLocaleConverter());

        bean.registerKeyThrowingWhenNullSource(CoreSettingKeys.HOME_DEPARTMENT_REDIRECT_AFTER_LOGIN, StringToBooleanConverter.notAllowingNullSource());

        bean.registerKeyThrowingWhenNullSource(FileSettingKeys.BLOB_DIR_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The blob directory is required even when the enabled flag above is off, because this key
        // uses the throwing variant.
        bean.registerKeyThrowingWhenNullSource(FileSettingKeys.BLOB_DIR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(FileSettingKeys.PORTARO_BLOB_DIR_FILES_DIRECT_LOAD, StringToBooleanConverter.notAllowingNullSource());
        // Nullable, since there may be no previous clean-up run to remember.
        bean.registerKeyReturningNullWhenNullSource(FileSettingKeys.CLEAN_UP_FILES_LAST_PATH, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(FileSettingKeys.DELETE_FILES_FROM_TO_DELETE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(FileSettingKeys.RESTORE_FILES_FROM_TO_DELETE_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        bean.registerKeyThrowingWhenNullSource(SettingKeys.SMTP_USE_SENDER_AND_FROM, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SMTP_FROM_LIBRARY_MAILS_REPLY_TO_ADDRESS, EToEConverter.create());
        // The transport strategy comes from a conversion table. Unknown strings fail.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SMTP_TRANSPORT_STRATEGY, new ConversionTableConverter<>(SmtpTransportStrategy.CONVERSION_TABLE));
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SMTP_AUTHENTICATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SMTP_SENDER_ADDRESS, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SMTP_SENDER_NAME, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SMTP_SERVER_ADDRESS, EToEConverter.create());
        // Falls back to port 25, the standard SMTP port, when no port is set. The address, user
        // and password around it fall back to null instead.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.SMTP_SERVER_PORT, new StringToIntegerConverter(), () -> 25);
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SMTP_SERVER_USERNAME, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SMTP_SERVER_PASSWORD, EToEConverter.create());

        bean.registerKeyThrowingWhenNullSource(SettingKeys.SMS_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        bean.registerKeyThrowingWhenNullSource(ErpSettingsKeys.WORK_REPORT_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // Both ERP values use converters built by their holder classes. Both are required.
        bean.registerKeyThrowingWhenNullSource(ErpSettingsKeys.ERP_HOMEPAGE_LINK_CARDS, ErpHomepageLinkCardsHolder.createConverter());
        bean.registerKeyThrowingWhenNullSource(ErpSettingsKeys.ERP_CUSTOM_DATA_VIEW_PAGES, ErpCustomDataViewPagesHolder.createConverter());

        // přihlášení
        bean.registerKeyReturningValueWhenNullSource(
                SettingKeys.USER_INTERNAL_LOGIN_CREDENTIALS_PROPERTIES,
                new ChainingConverter<>(
                        new StringToStringListConverter(",;").ignoring("-"),
                        new ListToModifiedListConverter<String, InternalLoginCredentialsProperties>(InternalLoginCredentialsProperties::parse)
                ),
                List::of
        );

        // cas
        bean.registerKeyThrowingWhenNullSource(CasAuthSettingKeys.CAS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The URLs are nullable, so CAS can stay configured-but-off. The protocol and identifier
        // keys below are required, which keeps their defaults always resolvable.
        bean.registerKeyReturningNullWhenNullSource(CasAuthSettingKeys.CAS_SYSTEM_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(CasAuthSettingKeys.CAS_LOGIN_URL, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CasAuthSettingKeys.CAS_TICKET_VALIDATOR_PROTOCOL, new ConversionTableConverter<>(CasTicketValidatorProtocol.CONVERSION_TABLE));
        bean.registerKeyThrowingWhenNullSource(CasAuthSettingKeys.CAS_USER_IDENTIFIER, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CasAuthSettingKeys.CAS_USER_ASSERTION_ATTRIBUTE, EToEConverter.create());

        // ezak
        bean.registerKeyThrowingWhenNullSource(EzakAuthSettingKeys.EZAK_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Nullable while the EZAK flag above may be off.
        bean.registerKeyReturningNullWhenNullSource(EzakAuthSettingKeys.EZAK_SYSTEM_URL, EToEConverter.create());

        // ldap
        bean.registerKeyThrowingWhenNullSource(LdapAuthSettingKeys.LDAP_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The LDAP integration and LDAP sync flags are separate keys from LDAP login, so each can
        // be switched on its own.
        bean.registerKeyThrowingWhenNullSource(LdapSettingKeys.INTEG_LDAP_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LdapSettingKeys.SYNC_LDAP_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(LdapAuthSettingKeys.LDAP_USER_SEARCH_FILTER_TEMPLATE, EToEConverter.create());
        // Base DNs are split on ';' because a DN itself contains commas. Unset gives null here,
        // not an empty list.
        bean.registerKeyReturningNullWhenNullSource(LdapAuthSettingKeys.LDAP_BASE_DNS, new StringToStringListConverter(";"));
        // The sync base DNs are kept as one raw string, unlike the split login base DNs above.
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_SYNC_BASE_DNS, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_SYNC_GROUP_SEARCH_BASE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_SYNC_ID_ATTRIBUTE, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(LdapSettingKeys.LDAP_CERTIFICATE_VERIFICATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_CONTEXT_CONNECT_USER_DN, EToEConverter.create());
        // The bind password is passed through as is. Null means no bind credentials.
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_CONTEXT_CONNECT_USER_PASSWORD, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_READER_GROUP_NAME, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(LdapSettingKeys.LDAP_LIBRARIAN_GROUP_NAME, EToEConverter.create());

        // registrace a přihlášení přes mojeid
        bean.registerKeyThrowingWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The sandbox flag is required alongside the enabled flag, so the environment choice
        // always resolves.
        bean.registerKeyThrowingWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_SANDBOX_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_CLIENT_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_CLIENT_SECRET, EToEConverter.create());
        // Claims and property lists default to empty lists. The integer department for the
        // redirect URL defaults to null.
        bean.registerKeyReturningValueWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_CLAIMS, new StringToStringListConverter(), List::of);
        // The integer converter only runs when a value is present. A non-numeric value still
        // fails.
        bean.registerKeyReturningNullWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_DEPARTMENT_FOR_REDIRECT_URL, new StringToIntegerConverter());
        bean.registerKeyReturningValueWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_REQUIRED_PROPS, new StringToStringListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_TRUSTED_PROPS, new StringToStringListConverter(), List::of);

        bean.registerKeyThrowingWhenNullSource(MultifactorAuthSettingKeys.SECOND_FACTOR_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SideChannelAuthSettingKeys.EMAIL_AUTH_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The testing-mode flag is required in the same way as the enabled flag.
        bean.registerKeyThrowingWhenNullSource(SideChannelAuthSettingKeys.EMAIL_AUTH_TESTING_MODE, StringToBooleanConverter.notAllowingNullSource());

        // google
        bean.registerKeyThrowingWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.GOOGLE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.GOOGLE_CLIENT_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.GOOGLE_CLIENT_SECRET, EToEConverter.create());
        // The department for the redirect URL is an optional integer id. Null leaves the choice to
        // the caller.
        bean.registerKeyReturningNullWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.GOOGLE_DEPARTMENT_FOR_REDIRECT_URL, new StringToIntegerConverter());

        // facebook
        bean.registerKeyThrowingWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.FACEBOOK_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.FACEBOOK_CLIENT_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.FACEBOOK_CLIENT_SECRET, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(OAuth2AuthorizationCodeAuthSettingKeys.FACEBOOK_DEPARTMENT_FOR_REDIRECT_URL, new StringToIntegerConverter());

        // bankid
        bean.registerKeyThrowingWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The BankID sandbox flag is required, like its MojeID counterpart.
        bean.registerKeyThrowingWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_SANDBOX_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_OIDC_ISSUER_LOCATION, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_CLIENT_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_CLIENT_SECRET, EToEConverter.create());
        bean.registerKeyReturningValueWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_REQUIRED_PROPS, new StringToStringListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_SCOPES, new StringToStringListConverter(), List::of);
        // The acceptable registration age is nullable. Null means no age value is configured.
        bean.registerKeyReturningNullWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_REGISTRATION_ACCEPTABLE_AGE, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(BankIDAuthorizationCodeAuthSettingKeys.BANKID_DEPARTMENT_FOR_REDIRECT_URL, new StringToIntegerConverter());

        // spárování
        bean.registerKeyReturningValueWhenNullSource(PairingSettingKeys.READER_CATEGORIES_NOT_ELIGIBLE_FOR_EMAIL_AUTO_PAIRING, new StringToStringListConverter(), List::of);

        // uzivatel
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_RETIREE_AGE_LIMIT, new StringToIntegerConverter());
        // Age limits are integers and category ids are strings, and all of them are nullable. A
        // null limit leaves that category rule unset.
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_RETIREE_READER_CATEGORY_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_CHILD_AGE_LIMIT, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_STUDENT_NOT_VERIFIED_AGE_LIMIT, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_STUDENT_AGE_LIMIT, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_CHILD_READER_CATEGORY_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_STUDENT_READER_CATEGORY_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_TEACHER_READER_CATEGORY_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_BLIND_READER_CATEGORY_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_ZTP_READER_CATEGORY_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_CHILD_ZTP_READER_CATEGORY_ID, EToEConverter.create());
        // Unset means no category is unchangeable, which is an empty list.
        bean.registerKeyReturningValueWhenNullSource(ReaderAccountSettingKeys.READER_ACCOUNT_UNCHANGEABLE_READER_CATEGORIES, new StringToStringListConverter(), List::of);
        bean.registerKeyThrowingWhenNullSource(ReaderAccountSettingKeys.FORCE_PAYMENT_BEFORE_EXTENDING_REGISTRATION_PERIOD, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(ReaderAccountSettingKeys.ENABLE_AUTOMATIC_READER_CATEGORY_RESOLVER, StringToBooleanConverter.notAllowingNullSource());

        // externí data o uživateli vs interní data o uživateli
        bean.registerKeyThrowingWhenNullSource(ReaderAccountSettingKeys.INTERNAL_SOURCE_IS_TRUSTED, StringToBooleanConverter.notAllowingNullSource());

        // registrace
        bean.registerKeyThrowingWhenNullSource(ReaderAccountSettingKeys.ADD_NOTE_FOR_EXTERNAL_REGISTRATION, StringToBooleanConverter.notAllowingNullSource());
        // Nullable, so a custom barcode procedure is used only when one is named.
        bean.registerKeyReturningNullWhenNullSource(ReaderAccountSettingKeys.PROCEDURE_NAME_FOR_CUSTOM_FULL_REGISTRATION_BARCODE, EToEConverter.create());

        // saml
        bean.registerKeyThrowingWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The entity id is nullable, while the boolean switches below are required.
        bean.registerKeyReturningNullWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_ENTITY_ID, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_ATTRIBUTES_CONFIRMATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_AUTH_REQUEST_SIGNATURE_REQUIRED, StringToBooleanConverter.notAllowingNullSource());
        // The contact person is an integer id and may be absent.
        bean.registerKeyReturningNullWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_CONTACT_PERSON_ID, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_SCOPE_DOMAIN, EToEConverter.create());
        // Required, so a user identifier is always known when the IdP resolves users.
        bean.registerKeyThrowingWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_USER_LIBRARY_ID_USER_IDENTIFIER, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_ALLOW_INVALID_REGISTRATION_USERS, StringToBooleanConverter.notAllowingNullSource());

        bean.registerKeyThrowingWhenNullSource(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The service-provider connection values are nullable strings and are only used when the
        // SP flag is on.
        bean.registerKeyReturningNullWhenNullSource(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_IDP_ENTITY_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_IDP_SSO_LOCATION, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_IDP_CERTIFICATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_USER_IDENTIFYING_ATTRIBUTE_NAME, EToEConverter.create());

        // nastavení uživatelů a přihlášení
        // nastavení formuláře pro uživatele
        bean.registerKeyThrowingWhenNullSource(SettingKeys.USER_MAIL_ACTIVATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Field lists default to empty lists, meaning no extra required or editable fields.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.USER_REQUIRED_FIELDS, new StringToStringListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.USER_REQUIRED_FIELDS_FOR_LIBRARIAN, new StringToStringListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.USER_SELF_CREATION_FIELDS, new StringToStringListConverter(), List::of);
        // Parsed as JSON into a map from a string key to a list of strings. The value is required,
        // and malformed JSON fails conversion.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.USER_SELF_CREATION_FIELDS_BY_CATEGORY, new JsonToObjectConverter<>(new TypeReference<Map<String, List<String>>>() {
        }));
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.USER_SELF_EDITATION_FIELDS, new StringToStringListConverter(), List::of);

        // editovatelne polozky u uzivatele
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.READER_EDITABLE_FIELDS_BY_EDITOR, new StringToStringListConverter(), List::of);

        // registrace uživatele
        bean.registerKeyThrowingWhenNullSource(RegistrationSettingKeys.EXTERNAL_FULL_REGISTRATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Unset means every category may auto-extend on registration.
        bean.registerKeyReturningValueWhenNullSource(RegistrationSettingKeys.NOT_AUTO_EXTENDING_CATEGORIES_ON_REGISTRATION, new StringToStringListConverter(), List::of);

        // informace o uzivateli
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.USER_WITH_NET_ID_IS_EXTERNAL, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.USER_DISCOUNT_REQUEST_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.NO_INTERNET_ACCESS_FOR_FULL_REGISTRATION_USER, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.DISABLE_AUTOMATIC_REGISTRATION_DEBT_GENERATION, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.USER_WITH_GUID_IS_EXTERNAL, StringToBooleanConverter.notAllowingNullSource());
        // Nullable, so no notification address means no mail target.
        bean.registerKeyReturningNullWhenNullSource(UserSettingKeys.USER_NEW_DISCOUNT_REQUEST_NOTIFY_EMAIL, EToEConverter.create());

        // přihlášení uživatele
        bean.registerKeyThrowingWhenNullSource(CredentialsRegistrationSettingKeys.USER_CREDENTIALS_REGISTRATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Unset gives an empty list of identifier properties.
        bean.registerKeyReturningValueWhenNullSource(CredentialsRegistrationSettingKeys.USER_CREDENTIALS_REGISTRATION_IDENTIFIER_PROPS, new StringToStringListConverter(), List::of);
        // The password regex is required and passed through as a raw string. It is not compiled at
        // this point.
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.USER_PASSWORD_REGEX, EToEConverter.create());
        // Required integer. A non-numeric value fails.
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.USER_BARCODE_CORE_MAX_LENGTH, new StringToIntegerConverter());
        // An optional department id.
        bean.registerKeyReturningNullWhenNullSource(UserSettingKeys.USER_DEFAULT_DEPARTMENT, new StringToIntegerConverter());

        // peněžní transakce a další
        bean.registerKeyThrowingWhenNullSource(SettingKeys.MONEY_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        bean.registerKeyThrowingWhenNullSource(SettingKeys.FULL_REGISTRATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.FORGOTTEN_CREDENTIALS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_BY_READER_FULL_REGISTRATION_READER_CATEGORY, EToEConverter.create());
        // The editor account group is optional, but the edit level on the next key is required.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_EDITOR_ACCOUNT_GROUP, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DEFAULT_EDITOR_ACCOUNT_EDIT_LEVEL, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_USER_REGISTRATION_AGREEMENT_PRINT_BUTTON, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_USER_RECEIPT_OF_PAYMENT_PRINT_BUTTON, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_USER_LOAN_CONFIRMATION_PRINT_BUTTON, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_USER_PREFERENCES_BUTTON, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.READER_SELF_REGISTRATION_EXTEND_FOR_ALL_USERS, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.AUTOGENERATE_USER_CARD_NUMBER, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.AUTOGENERATE_USER_BARCODE, StringToBooleanConverter.notAllowingNullSource());
        // Falls back to an empty string, so code can prepend the prefix without a null check.
        bean.registerKeyReturningValueWhenNullSource(UserSettingKeys.USER_BARCODE_PREFIX, EToEConverter.create(), () -> "");
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.READER_SELF_REGISTRATION_EXTEND_READER_CATEGORIES, new StringToStringListConverter(), List::of);
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_TERMS_AND_CONDITIONS_IF_EXTENDING_REGISTRATION, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_USER_STATEMENT_IF_EXTENDING_REGISTRATION, StringToBooleanConverter.notAllowingNullSource());
        // Required threshold, read as an integer number of days as the key name gives.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.REGISTRATION_PERIOD_EXTENSION_THRESHOLD_DAYS, new StringToIntegerConverter());

        // Required list with no empty fallback. A missing value fails instead of meaning "none".
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.EMPLOYEE_READER_CATEGORIES, new StringToStringListConverter());
        // Each barcode type goes through the barcode conversion table. One unknown type fails the
        // whole list.
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.USER_BARCODE_TYPES, StringToAnyListConverter.create(new ConversionTableConverter<>(BarCodeType.CONVERSION_TABLE)));
        bean.registerKeyThrowingWhenNullSource(UserSettingKeys.CREATE_LINKED_USER_RECORD, StringToBooleanConverter.notAllowingNullSource());

        // záznamy
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.RECORD_DETAIL_FIELD_CACHE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.PORTARO_DETAIL_LOAD_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Converted by looking up the raw string as an id in the codebook. An id missing from the
        // codebook fails there.
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.UNKNOWN_FIELD_TYPE_CREATION_DISABLED_FOR, UnknownFieldTypeDisablementState.CODEBOOK::getById);
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.PORTARO_DETAIL_RECORD_FIELD_LOAD_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.CYRILLIC_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // A delimited list of UUIDs. Unset gives an empty list, and a malformed UUID fails.
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.FORBIDDEN_RECORDS, StringToUuidConverter.DELIMITED_LIST_CONVERTER, List::of);
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES, new StringToIntegerListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.AUTHORITY_FONDS, new StringToIntegerListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.DOCUMENT_FONDS, new StringToIntegerListConverter(), List::of);
        // Unset gives an empty list of buildings.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.BUILDINGS_DEFAULT, new StringToIntegerListConverter(), List::of);

        bean.registerKeyThrowingWhenNullSource(SettingKeys.RECORD_MARC_TAB_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.AUTHORITY_DETAIL_TAB_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DOCUMENT_DETAIL_TAB_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DOCUMENT_EXEMPLARS_TAB_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_ALL_RECORD_FIELDS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.ONLY_USED_AUTHORITIES_SHOW_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // Templates are nullable, and null means no custom template is configured.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.AUTHORITY_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DOCUMENT_UNDER_COVER_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DOCUMENT_NEXT_TO_HEADER_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DOCUMENT_NEXT_TO_COVER_TEMPLATE, EToEConverter.create());

        bean.registerKeyThrowingWhenNullSource(SettingKeys.SIMILAR_DOCUMENTS_LIMIT, new StringToIntegerConverter());
        // Nullable UUID. Without it there is no configured hierarchy root.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.AUTHORITY_HIERARCHY_ROOT, StringToUuidConverter.INSTANCE);

        // The citation service name is required. The doctype map below defaults to empty.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.CITATION_SERVICE, EToEConverter.create());
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.CITATION_DOCTYPES_BY_FONDS, new StringToIntegerAnyMapConverter(EToEConverter.create()), Map::of);

        // The comment style is taken from its conversion table and is required.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.COMMENT_STYLE, new ConversionTableConverter<>(CommentStyle.CONVERSION_TABLE));
        // Null when unset, not an empty list. Callers must tell "not configured" apart from an
        // empty configuration.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SEARCH_ELSEWHERE_ITEMS, SearchElsewhereItem.createConverter());

        // A single field filter that is required. The per-fonds filters below default to an empty
        // map.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DOCUMENT_DETAIL_FIELDS_FILTER, new StringToFieldTypeFilterConverter(false));
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.RECORD_DETAIL_FIELDS_FILTERS_BY_FONDS, new StringToIntegerFieldTypeFilterMapConverter(), Map::of);
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_EDITED_INDICATORS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_EDITED_FIELD_IDENTIFIERS_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        bean.registerKeyThrowingWhenNullSource(SettingKeys.PUBLISHING_DOCUMENT_FINISHED_CATALOGIZATION, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DOCUMENT_ARTICLES_TAB_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Required integer list. An empty list is not substituted when the value is missing.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DOCUMENT_PARTS_CONTAINING_FIELD_NUMBERS, new StringToIntegerListConverter());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.RATING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.HOLDING_ASSIGNABLE_FROM_CONTEXTS, new StringToIntegerListConverter());

        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.NEWEST_SEARCH_VIEW_NAME, EToEConverter.create());
        // Nullable integer, so an unset threshold is left to the caller.
        bean.registerKeyReturningNullWhenNullSource(RecordSettingKeys.EDIT_LOCK_THRESHOLD, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.RECORD_CODE_LABELING_FORMAT, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(RecordSettingKeys.LIBRARY_CODE_LABELING, EToEConverter.create());
        // Both generation flags are required.
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.GENERATE_001, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.GENERATE_003, StringToBooleanConverter.notAllowingNullSource());

        // The news slider buildings and exemplar statuses default to empty lists.
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.NEWS_SLIDER_BUILDINGS, new StringToIntegerListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.NEWS_EXEMPLAR_STATUSES, new StringToIntegerListConverter(), List::of);
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.NEWS_WITH_COVER_PREFERING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.NEWS_INCLUDE_PERIODICAL_FONDS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.MOST_LENT_DOCUMENTS_WITH_PERIODICALS_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // vyhledávání
        bean.registerKeyThrowingWhenNullSource(SettingKeys.GLOBAL_SEARCH_TEMPLATE_1, EToEConverter.create());

        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SEARCH_DOCUMENT_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SEARCH_DOCUMENT_MORE_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(RecordSettingKeys.NEWS_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.SEARCH_AUTHORITY_TEMPLATE, EToEConverter.create());

        bean.registerKeyThrowingWhenNullSource(SettingKeys.AUTHORITY_GLOBAL_SEARCH_QUERY_TEMPLATE, EToEConverter.create());
        // Falls back to "A" as the authority index prefix. Per-fonds prefixes in the next key
        // override it only where a fonds is listed.
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.AUTHORITY_INDEX_DEFAULT_PREFIX, EToEConverter.create(), () -> "A");
        bean.registerKeyReturningValueWhenNullSource(RecordSettingKeys.AUTHORITY_INDEX_PREFIXES_BY_FONDS, new StringToIntegerAnyMapConverter(EToEConverter.create()), Map::of);

        bean.registerKeyThrowingWhenNullSource(SettingKeys.BASIC_MODE_SEARCH_FIELDS_COUNT, new StringToIntegerConverter());
        // Blank items are rejected rather than dropped, so "a,,b" fails instead of giving two
        // fields.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.FORM_SEARCH_FIELDS, new StringToStringListConverter().throwOnBlankItems());
        // Page sizes are required integers. Zero or negative values are not rejected at this
        // point.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DOCUMENT_SEARCH_PAGE_SIZE, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.AUTHORITY_SEARCH_PAGE_SIZE, new StringToIntegerConverter());

        bean.registerKeyReturningValueWhenNullSource(SettingKeys.FACETS, new StringToStringListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.DEFAULT_EXPANDED_FACETS, new StringToStringListConverter(), List::of);
        bean.registerKeyThrowingWhenNullSource(SettingKeys.FACET_KEYS_MAX_COUNT, new StringToIntegerConverter());
        // Nullable, so no minimum year means no lower bound is configured.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DOCUMENT_MIN_YEAR, new StringToIntegerConverter());

        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.NEWS_SLIDER_PRESEARCHED_COUNT, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.NEWS_SLIDER_SHOWED_COUNT, new StringToIntegerConverter());
        // The required slider counts and news age are plain integers. Their meaning comes from the
        // consumer.
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.NEWS_SEARCH_MAX_AGE, new StringToIntegerConverter());

        // Each item becomes a sorting item built from its simple id. Unset gives an empty list.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.SEARCH_SORTINGS, StringToAnyListConverter.create((String value) -> SortingItem.ofSimpleId(value)), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.AUTHORITY_SEARCH_SORTINGS, StringToAnyListConverter.create((String value) -> SortingItem.ofSimpleId(value)), List::of);

        // Blank dataset names fail, in the same way as the form search fields.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.ENABLED_LOCAL_DATASETS, new StringToStringListConverter().throwOnBlankItems());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_ALL_ZSERVERS, StringToBooleanConverter.notAllowingNullSource());
        // Required integer list of z-server ids.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.ENABLED_ZSERVERS, new StringToIntegerListConverter());

        bean.registerKeyThrowingWhenNullSource(SettingKeys.GLOBAL_SEARCH_INPUT_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordSettingKeys.FORCE_DISABLE_SEARCH_IN_ROOT_DATASET, StringToBooleanConverter.notAllowingNullSource());

        // exemplare
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.FORBIDDEN_EXEMPLARS, new StringToIntegerListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.EXEMPLAR_STATUSES, new StringToIntegerListConverter(), List::of);
        bean.registerKeyReturningValueWhenNullSource(ExemplarSettingKeys.EXEMPLAR_STATUSES_EXPORT, new StringToIntegerListConverter(), List::of);
        // The export field number is required and kept as a string.
        bean.registerKeyThrowingWhenNullSource(ExemplarSettingKeys.EXPORT_EXEMPLAR_FIELD_NUMBER, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(ExemplarSettingKeys.INVENTORY_DISCARD_ONLY_TWICE_NOT_FOUND, StringToBooleanConverter.notAllowingNullSource());
        // Registered as nullable, but the converter given here does not allow a null source.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.BUILDING_SCOPE_ACCESS_NUMBERS_UNIQUENESS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.TITLE_SIGNATURES_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.EXEMPLAR_TABS_BY_BUILDINGS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(SettingKeys.DISCARD_NUMBERS_WITHIN_BUILDING_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // Column names are mapped through the shared column-and-property table. The same table
        // drives the column, editable and sort lists below, so a name must be in it to be
        // accepted.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.REGAL_MAP_PROPERTY, new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP));
        bean.registerKeyThrowingWhenNullSource(SettingKeys.EXEMPLAR_BAR_CODE_MAX_LENGTH, new StringToIntegerConverter());
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.ISSUE_COLUMNS, StringToAnyListConverter.create(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP)), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.EXEMPLAR_DEFAULT_COLUMNS, StringToAnyListConverter.create(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP)), List::of);
        // Per-fonds column lists: an integer key maps to a converted list. Unset gives an empty
        // map.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.EXEMPLAR_COLUMNS_BY_FONDS, new StringToIntegerAnyMapConverter(StringToAnyListConverter.create(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP))), Map::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.EDITABLE_ISSUE_PROPS, StringToAnyListConverter.create(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP)), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.EDITABLE_EXEMPLAR_PROPS, StringToAnyListConverter.create(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP)), List::of);
        // Each item is parsed as a sort order wrapped around a table-mapped property. Unset gives
        // an empty list.
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.EXEMPLAR_SORT_PROPS, StringToAnyListConverter.create(new StringToSortOrderConverter(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP))), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.BINDING_SORT_PROPS, StringToAnyListConverter.create(new StringToSortOrderConverter(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP))), List::of);
        bean.registerKeyReturningValueWhenNullSource(SettingKeys.ISSUE_SORT_PROPS, StringToAnyListConverter.create(new StringToSortOrderConverter(new ConversionTableConverter<>(ExemplarConstants.COLUMNS_AND_PROPS_MAP))), List::of);
        // Exemplar barcode types are required, and each is checked against the barcode table.
        bean.registerKeyThrowingWhenNullSource(SettingKeys.EXEMPLAR_BARCODE_TYPES, StringToAnyListConverter.create(new ConversionTableConverter<>(BarCodeType.CONVERSION_TABLE)));

        // výpůjční procedury
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LOANS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Ordering and reserving types are required raw strings.
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.ORDERING_TYPE, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.RESERVING_TYPE, EToEConverter.create());

        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.DELAYED_LOANS_RENEWAL_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.DEBTOR_LOANS_RENEWAL_BY_READER_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.EXPIRED_READER_LOANS_RENEWAL_BY_READER_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.RENEWAL_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.PROCESSED_ORDERS_CANCELLING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.SENT_RESERVATIONS_CANCELLING_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // ill
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.ILL_PORTARO_PROCESS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Default ILL departments are optional integer ids.
        bean.registerKeyReturningNullWhenNullSource(IllSettingKeys.DEFAULT_SEEKING_PROCESS_DEPARTMENT, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(IllSettingKeys.DEFAULT_PROVISION_PROCESS_DEPARTMENT, new StringToIntegerConverter());
        // Both library name modes come from their INI conversion tables and are required.
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.LIBRARY_NAME_GENERATION_MODE, new ConversionTableConverter<>(LibraryNameGenerationMode.INI_CONVERSION_TABLE));
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.LIBRARY_NAME_SIGLA_INSERTION_MODE, new ConversionTableConverter<>(LibraryNameSiglaInsertionMode.INI_CONVERSION_TABLE));
        // A required integer number of days, as the key name gives.
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.DEFAULT_MVS_REQUEST_INTEREST_DAYS, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.MVS_ACTIVE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.MVS_PASSIVE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.PROVIDERS_REGISTRATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // správa výpůjček
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDER_READER_VERIFYING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.EDITABLE_SUBDEPARTMENTS_ONLY_LOANS_SHOW_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Required list of department ids.
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LOANS_PROVIDED_TO_DEPARTMENTS, new StringToIntegerListConverter());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.DEFAULT_LOAN_REQUEST_INTEREST_DAYS, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(LoanSettingKeys.ORDERS_RECIPIENT_EMAIL, EToEConverter.create());
        // An empty string becomes null instead of failing integer parsing. This covers a key
        // present with no value.
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.EXTERNAL_RESOURCES_FOND, new StringToIntegerConverter().nullIfEmpty());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.RESERVATION_DATE_TO_REQUIRED, StringToBooleanConverter.notAllowingNullSource());

        // výpůjční kontroly
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDING_CHECK_DIFFERENT_DEPARTMENT, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDING_CHECK_DIFFERENT_LOCATION, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDING_CHECK_USER_HAS_DEBT, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.RETURNING_CHECK_DIFFERENT_DEPARTMENT, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.RETURNING_CHECK_DIFFERENT_LOCATION, StringToBooleanConverter.notAllowingNullSource());

        // zobrazeni dialogu custommessage
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.SHOW_LIBRARIAN_MESSAGE, StringToBooleanConverter.notAllowingNullSource());

        // zobrazeni dialogu kontroly
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDING_RELAXED_DEBT_LIMIT_VALUE, new StringToDoubleConverter());
        // Required list of amount type ids used with the relaxed limit.
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDING_RELAXED_DEBT_LIMIT_AMOUNT_TYPES, new StringToIntegerListConverter());

        // zobrazeni dialogu question
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDING_WARN_MAX_ONE_EXEMPLAR_OF_SAME_RECORD, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LENDING_MAX_ONE_PHYSICAL_EXEMPLAR_OF_ONE_RECORD_BY_NON_LIBRARIAN, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.PALMKNIHY_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.PALMKNIHY_PDF_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.PALMKNIHY_AUDIO_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LEVNAKNIHOVNA_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.FLEXIBOOKS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.LOAN_MIGRATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(LoanSettingKeys.EXT_LOANS_CHECK_DEBTS, StringToBooleanConverter.notAllowingNullSource());

        // PAYMENT GATEWAYS
        bean.registerKeyThrowingWhenNullSource(PaymentProviderSettingKeys.FORBIDDEN_GATEWAY_PAYMENT_TYPES, new StringToIntegerListConverter());
        bean.registerKeyThrowingWhenNullSource(PaymentProviderSettingKeys.GATEWAY_ALLOWED_USER_IDS, new StringToIntegerListConverter());
        // The terms URL goes through the not-blank converter. The gateway ids and secrets below
        // use the same converter.
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.TERMS_AND_CONDITIONS_URL, new StringToNotBlankStringConverter());

        // PAYMENTS
        bean.registerKeyThrowingWhenNullSource(PaymentSettingKeys.DEPARTMENT_HIERARCHY_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        bean.registerKeyThrowingWhenNullSource(PaymentSettingKeys.PAYMENT_CREDIT_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // Gopay
        bean.registerKeyThrowingWhenNullSource(PaymentProviderSettingKeys.GOPAY_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Nullable while GoPay is off. The not-blank converter applies only when a value exists.
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.GOPAY_API_URL, new StringToNotBlankStringConverter());
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.GOPAY_CLIENT_ID, new StringToNotBlankStringConverter());
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.GOPAY_CLIENT_SECRET, new StringToNotBlankStringConverter());
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.GOPAY_GO_ID, new StringToNotBlankStringConverter());

        // GPWebpay
        bean.registerKeyThrowingWhenNullSource(PaymentProviderSettingKeys.GPWEBPAY_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.GPWEBPAY_ORDER_URL, new StringToNotBlankStringConverter());
        bean.registerKeyReturningNullWhenNullSource(PaymentProviderSettingKeys.GPWEBPAY_MERCHANT_NUMBER, new StringToNotBlankStringConverter());

        // CSOBGW
        bean.registerKeyThrowingWhenNullSource(CsobGwSettingKeys.CSOBGW_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The environment flag is required. The merchant id may be absent.
        bean.registerKeyThrowingWhenNullSource(CsobGwSettingKeys.CSOBGW_PROD_ENVIROMENT, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(CsobGwSettingKeys.CSOBGW_MERCHANT_ID, new StringToNotBlankStringConverter());

        // Virtual terminal
        bean.registerKeyThrowingWhenNullSource(ManualPaymentProviderSettingKeys.TERMINAL_VIRTUAL_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // anonymizace
        bean.registerKeyThrowingWhenNullSource(SettingKeys.SHOW_ANONYMIZATION_QUESTION_DIALOG, StringToBooleanConverter.notAllowingNullSource());

        // ostatní
        bean.registerKeyThrowingWhenNullSource(SettingKeys.AGREEMENT_STYLE, new ConversionTableConverter<>(AgreementStyle.CONVERSION_TABLE));

        // oai
        bean.registerKeyReturningNullWhenNullSource(OaiSettingKeys.DOCUMENT_ID_PATTERN, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(OaiSettingKeys.AUTHORITY_ID_PATTERN, EToEConverter.create());
        // Required integer page size for OAI.
        bean.registerKeyThrowingWhenNullSource(OaiSettingKeys.PAGE_SIZE, new StringToIntegerConverter());

        // obalky
        bean.registerKeyThrowingWhenNullSource(ObalkyknihSettingKeys.OBALKYKNIH_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(ObalkyknihSettingKeys.OBALKYKNIH_AS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(ObalkyknihSettingKeys.OBALKYKNIH_DOWNLOAD_TOC_SCAN, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(ObalkyknihSettingKeys.OBALKYKNIH_DOWNLOAD_TOC_SCAN_PREVIEW, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(ObalkyknihSettingKeys.OBALKYKNIH_DOWNLOAD_REFERENCES_SCAN, StringToBooleanConverter.notAllowingNullSource());
        // Parsed as a duration with days as the given unit.
        bean.registerKeyThrowingWhenNullSource(ObalkyknihSettingKeys.OBALKYKNIH_RESCAN_INTERVAL, new StringToDurationConverter(ChronoUnit.DAYS));

        // export záznamů
        bean.registerKeyThrowingWhenNullSource(RecordExportSettingKeys.FIELD_910_IN_MARC_EXPORT_EXISTING_REMOVING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordExportSettingKeys.FIELD_910_IN_MARC_EXPORT_ADDING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordExportSettingKeys.CPK_EXPORT_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordExportSettingKeys.CPK_EXPORT_EXEMPLARS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordExportSettingKeys.ATTACHMENTS_IN_MARC_EXPORT_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(RecordExportSettingKeys.MEDIA_VIEWER_LINK_IN_MARC_EXPORT_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // webcat

        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_LOCATION, new StringToIntegerConverter().nullIfEmpty());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_STATUS, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_THEMATIC_GROUP, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_ACQUISITION_WAY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_LOAN_CATEGORY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SettingKeys.DEFAULT_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(IllSettingKeys.DEFAULT_LIBRARY_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(IllSettingKeys.DEFAULT_LOAN_CATEGORY, EToEConverter.create());
        // The common reference number template is required. The two specific templates below are
        // nullable.
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.COMMON_REFERENCE_NUMBER_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(IllSettingKeys.SEEKED_SEEKING_SEEKER_REFERENCE_NUMBER_TEMPLATE, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(IllSettingKeys.PROVIDED_SEEKING_PROVIDER_REFERENCE_NUMBER_TEMPLATE, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.REFERENCE_NUMBERS_BY_YEAR, StringToBooleanConverter.notAllowingNullSource());
        // Required integer amount type id.
        bean.registerKeyThrowingWhenNullSource(IllSettingKeys.MVS_AMOUNT_TYPE_ID, new StringToIntegerConverter());

        // ncip
        bean.registerKeyThrowingWhenNullSource(NcipSettingKeys.NCIP_CLIENT_AUTHENTICATION_REQUIRED, StringToBooleanConverter.notAllowingNullSource());
        // Required NCIP user identifier string.
        bean.registerKeyThrowingWhenNullSource(NcipSettingKeys.NCIP_USER_IDENTIFIER, EToEConverter.create());

        // bakalari
        bean.registerKeyThrowingWhenNullSource(BakalariSettingKeys.BAKALARI_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Each external integration below has a required enabled flag and nullable connection
        // values. An integration that is off needs no URL or credentials.
        bean.registerKeyReturningNullWhenNullSource(BakalariSettingKeys.BAKALARI_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(BakalariSettingKeys.BAKALARI_API_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(BakalariSettingKeys.BAKALARI_API_PASSWORD, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(BakalariSettingKeys.BAKALARI_CTX_PREFIX, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(BakalariSettingKeys.BAKALARI_STUDENT_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(BakalariSettingKeys.BAKALARI_TEACHER_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(BakalariSettingKeys.BAKALARI_SYNC_BY_FULLNAME_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // alive
        bean.registerKeyThrowingWhenNullSource(AliveSettingKeys.ALIVE_VERIFY_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(AliveSettingKeys.ALIVE_VERIFY_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(AliveSettingKeys.ALIVE_VERIFY_API_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(AliveSettingKeys.ALIVE_VERIFY_API_PASSWORD, EToEConverter.create());
        // An optional integer discount id.
        bean.registerKeyReturningNullWhenNullSource(AliveSettingKeys.ALIVE_VERIFY_DISCOUNT_ID, new StringToIntegerConverter());

        // clickhouse
        bean.registerKeyThrowingWhenNullSource(ClickhouseSettingKeys.CLICKHOUSE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(ClickhouseSettingKeys.CLICKHOUSE_HOST, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ClickhouseSettingKeys.CLICKHOUSE_FILENAME, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ClickhouseSettingKeys.CLICKHOUSE_USERNAME, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ClickhouseSettingKeys.CLICKHOUSE_PASSWORD, EToEConverter.create());
        // An optional integer port.
        bean.registerKeyReturningNullWhenNullSource(ClickhouseSettingKeys.CLICKHOUSE_PORT, new StringToIntegerConverter());

        // edookit
        bean.registerKeyThrowingWhenNullSource(EdookitSettingKeys.EDOOKIT_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(EdookitSettingKeys.EDOOKIT_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdookitSettingKeys.EDOOKIT_API_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdookitSettingKeys.EDOOKIT_API_PASSWORD, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdookitSettingKeys.EDOOKIT_CTX_PREFIX, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdookitSettingKeys.EDOOKIT_STUDENT_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdookitSettingKeys.EDOOKIT_TEACHER_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(EdookitSettingKeys.EDOOKIT_EMAIL_GENERATOR_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(EdookitSettingKeys.EDOOKIT_EMAIL_DOMAIN, EToEConverter.create());

        // edupage
        bean.registerKeyThrowingWhenNullSource(EdupageSettingKeys.EDUPAGE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(EdupageSettingKeys.EDUPAGE_API_KEY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdupageSettingKeys.EDUPAGE_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdupageSettingKeys.EDUPAGE_CTX_PREFIX, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdupageSettingKeys.EDUPAGE_STUDENT_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(EdupageSettingKeys.EDUPAGE_TEACHER_READER_CATEGORY, EToEConverter.create());
        // A required flag that ties this integration to deduplication by the other system's id.
        bean.registerKeyThrowingWhenNullSource(EdupageSettingKeys.EDUPAGE_DEDUPLICATION_BY_BAKALARI_ID_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // sol
        bean.registerKeyThrowingWhenNullSource(SolSettingKeys.SOL_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(SolSettingKeys.SOL_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SolSettingKeys.SOL_API_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SolSettingKeys.SOL_API_PASSWORD, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SolSettingKeys.SOL_STUDENT_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SolSettingKeys.SOL_TEACHER_READER_CATEGORY, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(SolSettingKeys.SOL_NAME_SYNCHRONIZATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // sutin
        bean.registerKeyThrowingWhenNullSource(SutinSettingKeys.SUTIN_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Connection strings and credentials are passed through unchanged and may be null.
        bean.registerKeyReturningNullWhenNullSource(SutinSettingKeys.SUTIN_DB_CONNECTION_STRING, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SutinSettingKeys.SUTIN_DB_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(SutinSettingKeys.SUTIN_DB_PASSWORD, EToEConverter.create());

        // powerkey
        bean.registerKeyThrowingWhenNullSource(PowerkeySettingKeys.POWERKEY_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(PowerkeySettingKeys.POWERKEY_DB_CONNECTION_STRING, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(PowerkeySettingKeys.POWERKEY_DB_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(PowerkeySettingKeys.POWERKEY_DB_PASSWORD, EToEConverter.create());

        // unis
        bean.registerKeyThrowingWhenNullSource(UnisSettingKeys.UNIS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(UnisSettingKeys.UNIS_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(UnisSettingKeys.UNIS_API_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(UnisSettingKeys.UNIS_API_PASSWORD, EToEConverter.create());

        // unob
        bean.registerKeyThrowingWhenNullSource(UnobSettingKeys.UNOB_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(UnobSettingKeys.UNOB_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(UnobSettingKeys.UNOB_API_USER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(UnobSettingKeys.UNOB_API_PASSWORD, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(UnobSettingKeys.UNOB_API_KEY, EToEConverter.create());

        // cpk
        bean.registerKeyThrowingWhenNullSource(CpkSettingKeys.API_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(CpkSettingKeys.BASE_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(CpkSettingKeys.INSTITUTION_KEY, EToEConverter.create());

        // ziskej
        bean.registerKeyThrowingWhenNullSource(ZiskejSettingKeys.ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(ZiskejSettingKeys.SEEKING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(ZiskejSettingKeys.PROVISION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Both URLs are required even when the integration is off, unlike the nullable password
        // below.
        bean.registerKeyThrowingWhenNullSource(ZiskejSettingKeys.WEB_URL, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(ZiskejSettingKeys.API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ZiskejSettingKeys.API_PASSWORD, EToEConverter.create());

        // report server
        bean.registerKeyThrowingWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyReturningNullWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_API_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_READER_CLIENT_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_READER_CLIENT_TOKEN, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_ROOT_FOLDER, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_EDITOR_CLIENT_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_EDITOR_CLIENT_TOKEN, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(ReportServerSettingsKeys.REPORT_SERVER_RECORD_ROOT_FOLDER, EToEConverter.create());
        
        // sip2
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The SIP2 port is required, so a missing or non-numeric value fails. The context and
        // institution values below are optional.
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_PORT, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(Sip2ServerSettingKeys.SIP2_TERMINAL_PASSWORD, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(Sip2ServerSettingKeys.SIP2_CONTEXT, new StringToIntegerConverter());
        bean.registerKeyReturningNullWhenNullSource(Sip2ServerSettingKeys.SIP2_INSTITUTION_ID, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_USER_IDENTIFIER, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_STRICT_USER_IDENTIFIER_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_BOOKED_RECORDS_RETURNING_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_SORT_BIN_PROCEDURE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Category and location lists are required, without empty-list fallbacks.
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_FORBIDDEN_LENDING_READER_CATEGORIES, new StringToStringListConverter());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_ALLOWED_LENDING_LOCATIONS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_ALLOWED_LENDING_LOCATIONS, new StringToIntegerListConverter());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_FORBIDDEN_LENDING_LOCATIONS, new StringToIntegerListConverter());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_FORBIDDEN_LOAN_CATEGORIES, new StringToStringListConverter());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_LENDING_EXEMPLAR_MAX_PRICE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The max price is an optional integer and pairs with the enabled flag above.
        bean.registerKeyReturningNullWhenNullSource(Sip2ServerSettingKeys.SIP2_LENDING_EXEMPLAR_MAX_PRICE, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_ALLOWED_LENDING_EXEMPLAR_STATUSES_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_ALLOWED_LENDING_EXEMPLAR_STATUSES, new StringToIntegerListConverter());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_LENT_IN_PAST_CONFIRMATION_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_HOLD_PATRON_ID_IN_ITEM_PROPERTIES_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_LOAN_MEDIUM_IN_ITEM_PROPERTIES_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(Sip2ServerSettingKeys.SIP2_PATRON_INFORMATION_TRIGGER_RENEWAL_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // verbisboxer manager api
        bean.registerKeyThrowingWhenNullSource(VerbisboxerManagerApiSettingKeys.VERBISBOXER_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(VerbisboxerManagerApiSettingKeys.VERBISBOXER_ON_THE_FLY_LOANS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(VerbisboxerManagerApiSettingKeys.VERBISBOXER_ON_THE_FLY_RETURNS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Both URLs are required. The client id and secret may be null.
        bean.registerKeyThrowingWhenNullSource(VerbisboxerManagerApiSettingKeys.VERBISBOXER_API_URL, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(VerbisboxerManagerApiSettingKeys.VERBISBOXER_API_TOKEN_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(VerbisboxerManagerApiSettingKeys.VERBISBOXER_API_CLIENT_ID, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(VerbisboxerManagerApiSettingKeys.VERBISBOXER_API_CLIENT_SECRET, EToEConverter.create());

        // IFIS
        bean.registerKeyThrowingWhenNullSource(IfisSettingKeys.IFIS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The SOAP URL and envelope credentials are nullable.
        bean.registerKeyReturningNullWhenNullSource(IfisSettingKeys.IFIS_SOAP_URL, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(IfisSettingKeys.IFIS_SOAP_ENVELOPE_USERNAME, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(IfisSettingKeys.IFIS_SOAP_ENVELOPE_PASSWORD, EToEConverter.create());
        
        // catalog webapp settings
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.HEADER_BACKGROUND_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.HEADER_TEXT_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.HEADER_LINK_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.MAIN_MENU_BACKGROUND_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.MAIN_MENU_TEXT_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.GLOBAL_SEARCH_BUTTON_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.TABLE_HEADER_ACCENT_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.SELECTED_TAB_HIGHLIGHT_COLOR, EToEConverter.create());
        // Links are parsed by the HTML link converter and are required.
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.SUB_SEARCH_LINKS, HtmlLink.createConverter());
        // Tab keys are required integers, so each must be set to a numeric value.
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.EXEMPLARS, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.ARTICLES, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.PARTS, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.CITATION, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.NONE, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.TOC, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.DETAIL, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.MARC, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.LOANS, new StringToIntegerConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.OPERATIONS, new StringToIntegerConverter());
        // Highlight colours are optional, unlike the header and menu colours above.
        bean.registerKeyReturningNullWhenNullSource(CatalogWebSettingsKeys.MAIN_MENU_HIGHLIGHT_TEXT_COLOR, EToEConverter.create());
        bean.registerKeyReturningNullWhenNullSource(CatalogWebSettingsKeys.MAIN_MENU_HIGHLIGHT_BACKGROUND_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.SUTOR_SUTIN_LAYOUT_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Layouts are parsed by the generic layout converter. The record detail layout below is
        // the only nullable one.
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.LAYOUT_USER_ACCOUNT, GenericLayoutSettingHolder.createConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.LAYOUT_DOCUMENT_DETAIL, GenericLayoutSettingHolder.createConverter());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.LAYOUT_AUTHORITY_DETAIL, GenericLayoutSettingHolder.createConverter());
        bean.registerKeyReturningNullWhenNullSource(CatalogWebSettingsKeys.LAYOUT_RECORD_DETAIL, GenericLayoutSettingHolder.createConverter());

        // backup
        bean.registerKeyThrowingWhenNullSource(DbBackupSettingKeys.BACKUP_POSTGRES_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // The backup user value is optional. The flags are required.
        bean.registerKeyReturningNullWhenNullSource(DbBackupSettingKeys.BACKUP_POSTGRES_UZIV, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(DbBackupSettingKeys.BACKUP_POSTGRES_BLOBS, StringToBooleanConverter.notAllowingNullSource());

        // barcode cards
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.BARCODE_CARDS_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        // Card colours are required strings even when barcode cards are disabled.
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.BARCODE_CARD_BACKGROUND_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.BARCODE_CARD_TEXT_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.BARCODE_CARD_LABEL_COLOR, EToEConverter.create());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.BARCODE_CARD_LOGO_IMAGE_ENABLED, StringToBooleanConverter.notAllowingNullSource());
        bean.registerKeyThrowingWhenNullSource(CatalogWebSettingsKeys.BARCODE_CARD_BACKGROUND_IMAGE_ENABLED, StringToBooleanConverter.notAllowingNullSource());

        // Returns the loader with every key above registered.
        return bean;
    }

}
