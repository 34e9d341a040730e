package cz.sollania.portaro.config;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.action.ActionSaver;
import cz.sollania.portaro.action.SpringDbActionSaver;
import cz.sollania.portaro.app.CatalogConstants;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.HierarchicalContextualProvider;
import cz.sollania.portaro.commons.contextual.TemporarilyCachedContextualProvider;
import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerToAnyConverter;
import cz.sollania.portaro.commons.convert.StringToLocaleConverter;
import cz.sollania.portaro.commons.crypto.MessageCryptor;
import cz.sollania.portaro.commons.io.BasicFileZipper;
import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.ip.CombinedIpAddressRange;
import cz.sollania.portaro.commons.ip.IpAddressInRangeResolver;
import cz.sollania.portaro.commons.ip.ListedIpAddressRange;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.ExtensibleTranslator;
import cz.sollania.portaro.commons.localization.FallbackingLocaleResolver;
import cz.sollania.portaro.commons.localization.HierarchyTraversingTranslationResolver;
import cz.sollania.portaro.commons.localization.LocalizationId;
import cz.sollania.portaro.commons.localization.MessageTranslations;
import cz.sollania.portaro.commons.localization.TranslationResolver;
import cz.sollania.portaro.commons.localization.TranslationResolverDelegatingMessageSource;
import cz.sollania.portaro.commons.mail.AttachmentsZippingMailer;
import cz.sollania.portaro.commons.mail.JavaMailSenderFactory;
import cz.sollania.portaro.commons.mail.JavaMailSenderMailer;
import cz.sollania.portaro.commons.mail.Mailer;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.FallbackingProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.BytesRangeWebResolver;
import cz.sollania.portaro.commons.web.CookieValueWebResolver;
import cz.sollania.portaro.commons.web.HttpHeaderValueWebResolver;
import cz.sollania.portaro.commons.web.ProvidedWebResolver;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.conversation.ActionRequestUrlGenerator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.HierarchyFinderDepartmentedFactory;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.localization.Localization;
import cz.sollania.portaro.localization.LocalizationLoader;
import cz.sollania.portaro.localization.LocalizationLoaderDelegatingMessageTranslationsLoader;
import cz.sollania.portaro.localization.LocalizationRowMapper;
import cz.sollania.portaro.localization.SpringDbLocalizationLoader;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.user.sec.PermissionRegistrySecurityManager;
import cz.sollania.portaro.view.web.currentdepartment.CompositeCurrentDepartmentWebResolver;
import cz.sollania.portaro.view.web.currentdepartment.CookieCurrentDepartmentSaver;
import cz.sollania.portaro.view.web.currentdepartment.CurrentDepartmentProvider;
import cz.sollania.portaro.view.web.currentdepartment.CurrentDepartmentSaver;
import cz.sollania.portaro.view.web.currentdepartment.RequestUrlCurrentDepartmentWebResolver;
import cz.sollania.portaro.view.web.currentdepartment.RequestUrlCurrentDepartmentWebResolver.DepartmentByRequestUrlBreadthFirstSearchProvider;
import cz.sollania.portaro.web.server.ServerUrlConfiguration;
import cz.sollania.portaro.web.server.ServerUrlToPublicContextPathConverter;
import jakarta.servlet.http.HttpServletRequest;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import lombok.NonNull;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
public class CoreConfig {

    @NonNull
    private final CacheService cacheService;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final HttpServletRequest httpServletRequest;

    @NonNull
    private final ObjectMapper objectMapper;

    @Bean
    public PermissionRegistry permissionRegistry() {
        return new PermissionRegistry();
    }

    @Bean
    public cz.sollania.portaro.security.SecurityManager securityManager() {
        return new PermissionRegistrySecurityManager(permissionRegistry());
    }

    @Bean
    public ServerUrlConfiguration serverUrlConfiguration() {
        return new ServerUrlConfiguration(rootServerUrlProvider(), publicContextPath(), contextPath(),
                settingLoader().getOnRootProvider(SettingKeys.SERVER_REVERSE_PROXY),
                settingLoader().getOnRootProvider(SettingKeys.FORCE_HTTPS_ENABLED));
    }

    @Bean
    public Provider<@NonNull String> publicContextPath() {
        // Uses the context path derived from the root server URL. If there is no root URL, the
        // conversion returns null, or it throws, the plain servlet context path is used instead,
        // so this provider always yields a value.
        return FallbackingProvider.ofStaticFallback(
                        rootServerUrlProvider().andThenFastReturningNull(new ServerUrlToPublicContextPathConverter()::convert),
                        contextPath())
                .fallbackOnException()
                .fallbackOnNull();
    }

    @Bean
    public DepartmentByRequestUrlBreadthFirstSearchProvider departmentByRequestUrlBreadthFirstSearchProvider() {
        var provider = new DepartmentByRequestUrlBreadthFirstSearchProvider(
                rootDepartmentProvider(),
                departmentAccessor(),
                serverUrlProvider());
        // The URL-to-department lookup is cached under the "departmentsByRequestUrl" cache.
        // Registering the cleaner lets the cache service clear it when departments change.
        cacheService.registerSpringCacheCleaner("departmentsByRequestUrl");
        return provider;
    }

    @Bean
    public WebResolver<Department> currentDepartmentWebResolver() {
        // Resolvers are tried in list order, so an explicit choice wins over the URL. The
        // department cookie comes first, then the X-Portaro-Department header, then a match on the
        // request URL. The root department is the last entry, so there is always a result. The
        // cookie and header values are parsed as integer ids and then loaded. A missing value
        // converts to null rather than failing.
        return new CompositeCurrentDepartmentWebResolver(List.of(
                new CookieValueWebResolver("cz.sollania.portaro.view.util.CurrentBuildingRepository.CURRENT_BUILDING")
                        .thenConverting(StringToIntegerToAnyConverter.nullConvertingToNull(new IdToObjectConverter<>(departmentLoader()))),
                new HttpHeaderValueWebResolver("X-Portaro-Department")
                        .thenConverting(StringToIntegerToAnyConverter.nullConvertingToNull(new IdToObjectConverter<>(departmentLoader()))),
                new RequestUrlCurrentDepartmentWebResolver(departmentByRequestUrlBreadthFirstSearchProvider()),
                new ProvidedWebResolver<>(rootDepartmentProvider())
        ));
    }

    @Bean
    public CurrentDepartmentSaver currentDepartmentSaver() {
        return new CookieCurrentDepartmentSaver();
    }

    /**
     * This bean is request scoped behind an interface proxy, so singletons that inject it see the
     * department of the current request. Changing the scope would fix it to whichever request
     * created the bean first.
     */
    @Scope(value = "request", proxyMode = ScopedProxyMode.INTERFACES)
    @Bean
    public Provider<Department> currentDepartmentProvider() {
        return new CurrentDepartmentProvider(
                currentDepartmentWebResolver(),
                httpServletRequest);
    }

    @Bean
    public WebResolver<BytesRange> bytesRangeWebResolver() {
        return new BytesRangeWebResolver(new HttpHeaderValueWebResolver("Range"));
    }

    @Bean
    public ExecutorService executorService() {
        // A cached thread pool has no upper limit on threads, so every task submitted while the
        // others are busy starts a new thread.
        return Executors.newCachedThreadPool();
    }

    @Bean
    public MessageSource messageSource() {
        // Spring message lookups resolve against the root department. For per-department text, use
        // translator() or localizer() instead.
        return new TranslationResolverDelegatingMessageSource(
                translationResolver(),
                rootDepartmentProvider());
    }

    @Bean
    public TranslationResolver<Department> translationResolver() {
        // Translations are looked up along the department's own-and-parents chain. Locale
        // fallbacks are CS to SK to EN, SK to CS to EN, and FR to EN. Any other locale falls back
        // to the root DEFAULT_LOCALE setting. XX is passed as a separate final locale argument.
        return new HierarchyTraversingTranslationResolver(
                messageTranslationsLoader(),
                departmentAccessor()::getThisAndParentsChain,
                new FallbackingLocaleResolver()
                        .add(CoreConstants.Locales.CS, CoreConstants.Locales.SK,
                                CoreConstants.Locales.EN)
                        .add(CoreConstants.Locales.SK, CoreConstants.Locales.CS,
                                CoreConstants.Locales.EN)
                        .add(CoreConstants.Locales.FR, CoreConstants.Locales.EN)
                        .addDefaultFallback(settingLoader().getOnRootProvider(CoreSettingKeys.DEFAULT_LOCALE)),
                CoreConstants.Locales.XX);
    }

    @Bean
    public ExtensibleTranslator<Department> translator() {
        return new ExtensibleTranslator<>(translationResolver());
    }

    @Bean
    public ContextualLocaleLocalizer<Department> localizer() {
        return new ContextualLocaleLocalizer<>(
                translator(),
                settingLoader().getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE));
    }

    @Bean
    public LocalizationLoader localizationLoader() {
        return new SpringDbLocalizationLoader(jdbcTemplate, queryFactory, localizationRowMapper());
    }

    @Bean
    public RowMapper<Localization> localizationRowMapper() {
        return new LocalizationRowMapper(
                departmentLoader(),
                stringToLocaleConverter());
    }

    @Bean
    public Provider<Map<LocalizationId, MessageTranslations>> messageTranslationsLoader() {
        // Every localization row is loaded once and then cached. The cleaner is registered under
        // the MessageFormat name, so clearing that cache group reloads the translations.
        var cachedProvider = new LocalizationLoaderDelegatingMessageTranslationsLoader((AllValuesProvider) localizationLoader())
                .cached();
        cacheService.registerCleaner(MessageFormat.class.getSimpleName(), cachedProvider);
        return cachedProvider;
    }

    @Bean
    public Converter<String, Locale> stringToLocaleConverter() {
        return new StringToLocaleConverter();
    }

    @Bean
    public NumberFormat currencyFormat() {
        // Currency is always formatted with the fixed CZK locale, whatever the current department
        // or user locale is.
        return NumberFormat.getCurrencyInstance(CatalogConstants.CURRENCY_CZK_LOCALE);
    }

    @Bean
    public ContextualProvider<Department, @NullableNotBlank String> nullableSiglaProvider() {
        // The sigla is searched up the department hierarchy, stopping at the first department
        // whose getter returns a non-null value.
        return HierarchicalContextualProvider.ofGetterReturnsNonNullValue(
                HierarchyFinderDepartmentedFactory.ofDepartment(departmentLoader()),
                Department::getSigla);
    }

    @Bean
    public ContextualProvider<Department, @NonNull String> siglaProvider() {
        // This is the same lookup as nullableSiglaProvider, but when no department in the chain
        // has a sigla it throws instead of returning null.
        return nullableSiglaProvider()
                .throwingWhenNull(department -> _lambda$siglaProvider$0(department));
    }

    @Bean
    public Provider<@NonNull List<@NonNull String>> allSiglasProvider() {
        // The sigla list is built from every department and cached. It is cleared whenever the
        // Department cache group is cleared. Departments without a sigla put null into this list.
        var provider = Provider.<List<@NonNull String>>of(() -> departmentLoader().getAll().stream()
                .map(Department::getSigla)
                .toList())
                .cached();
        cacheService.registerCleaner(Department.class.getSimpleName(), provider);
        return provider;
    }

    @Bean
    public ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider() {
        // Each library field is read from department settings, trimmed, and turned into null when
        // blank. An empty setting is therefore treated as absent.
        var libraryName = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_NAME)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        var libraryStreet = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_STREET)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        var libraryPostalCode = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_POSTAL_CODE)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        var libraryCity = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_CITY)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        var libraryEmail = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_EMAIL)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        var libraryPhoneNumber = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_PHONE_NUMBER)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        var libraryCin = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_CIN)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        var libraryVatin = settingLoader().getDepartmentedProvider(SettingKeys.LIBRARY_VATIN)
                .andThenFastReturningNull(StringUtil::notBlankTrimmedString);
        return department -> _lambda$systemInstitutionProvider$0(
                libraryName,
                libraryStreet,
                libraryPostalCode,
                libraryCity,
                libraryEmail,
                libraryPhoneNumber,
                libraryCin,
                libraryVatin,
                department);
    }

    @Bean
    public Provider<@NonNull String> jwtSymetricKeySecretProvider() {
        // Fails when the API key setting is missing. The key is read on every call, so a changed
        // setting takes effect without a restart.
        var sollaniaApiKeyProvider = settingLoader().getOnRootProvider(SettingKeys.SOLLANIA_API_KEY).throwingWhenNull();
        // the API key is padded with '0' to a 32 characters long key
        return () -> StringUtil.appendToSize(sollaniaApiKeyProvider.get(), '0', 32);
    }

    @Bean
    public MessageCryptor messageCryptor() {
        // The cryptor uses the padded key from jwtSymetricKeySecretProvider, so changing that
        // padding makes existing ciphertexts unreadable.
        return MessageCryptor.createWithAesCbcPkcs5Padding(jwtSymetricKeySecretProvider());
    }

    @Bean
    public ActionRequestUrlGenerator actionRequestUrlGenerator() {
        return new ActionRequestUrlGenerator(serverUrlProvider().throwingWhenNull(), objectMapper);
    }

    @Bean
    public Mailer<Department> mailer() {
        // The transport strategy, server address and authentication flag are required and throw
        // when unset. The port, username and password may be null.
        var mailSenderFactory = new JavaMailSenderFactory(
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_TRANSPORT_STRATEGY).throwingWhenNull(),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_SERVER_ADDRESS).throwingWhenNull(),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_SERVER_PORT),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_AUTHENTICATION_ENABLED).throwingWhenNull(),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_SERVER_USERNAME),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_SERVER_PASSWORD),
                ContextIgnoringContextualProvider.of(false));
        // Each department's mail sender is kept for one minute. SMTP setting changes therefore
        // take effect within about a minute.
        var cachedMailSenderFactory = new TemporarilyCachedContextualProvider<>(mailSenderFactory, Duration.ofMinutes(1));
        var pureMailer = new JavaMailSenderMailer<Department>(
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_SENDER_ADDRESS),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_SENDER_NAME),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_USE_SENDER_AND_FROM),
                settingLoader().getDepartmentedProvider(SettingKeys.SMTP_FROM_LIBRARY_MAILS_REPLY_TO_ADDRESS),
                cachedMailSenderFactory);
        // The argument 3 is passed to the zipping mailer together with the file zipper. How the
        // threshold applies to attachments is decided inside AttachmentsZippingMailer.
        return new AttachmentsZippingMailer<>(3, pureMailer, new BasicFileZipper());
    }

    @Bean
    public ActionSaver actionSaver() {
        return new SpringDbActionSaver(jdbcTemplate, queryFactory);
    }

    @Bean
    public IpAddressInRangeResolver internalIpResolver() {
        // The external list, the internal list and the internal range setting are all read from
        // the root department only.
        return new CombinedIpAddressRange(
                new ListedIpAddressRange(settingLoader().getOnRootProvidedList(SettingKeys.EXTERNAL_IP_ADDRESSES)),
                new ListedIpAddressRange(settingLoader().getOnRootProvidedList(SettingKeys.INTERNAL_IP_ADDRESSES)),
                settingLoader().getOnRootProvider(SettingKeys.INTERNAL_IP_ADDRESS_RANGE));
    }
}
