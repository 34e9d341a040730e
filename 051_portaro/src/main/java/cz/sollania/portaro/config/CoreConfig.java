package cz.sollania.portaro.config;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.ExternalLogFields;
import cz.sollania.portaro.FieldsNotResolvableException;
import cz.sollania.portaro.alert.Alert;
import cz.sollania.portaro.appserver.AppserverAccessException;
import cz.sollania.portaro.appserver.AppserverResponseParsingException;
import cz.sollania.portaro.appserver.AppserverResponseTimeoutException;
import cz.sollania.portaro.appserver.AppserverService;
import cz.sollania.portaro.appserver.AppserverTransferException;
import cz.sollania.portaro.auth.BadLoginCredentialsException;
import cz.sollania.portaro.auth.InsufficientlyAuthenticatedException;
import cz.sollania.portaro.auth.external.ExternalAuthenticationCancelException;
import cz.sollania.portaro.commons.CommonsConstants;
import cz.sollania.portaro.commons.cache.CacheCleaningDeleter;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;
import cz.sollania.portaro.commons.localization.CompositeUserFriendlyExceptionTextResolver;
import cz.sollania.portaro.commons.localization.FallbackingLocaleResolver;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.localization.UserFriendlyExceptionTextResolver;
import cz.sollania.portaro.commons.object.CompositeAddableAllValuesProvider;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.DuplicateValueInsertModifyException;
import cz.sollania.portaro.commons.object.repo.ItemIsInUseModifyException;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.PreConvertingDeleter;
import cz.sollania.portaro.commons.web.HttpBadRequestException;
import cz.sollania.portaro.commons.web.HttpRangeNotSatisfiableException;
import cz.sollania.portaro.database.JpaDeleter;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.spring.ConstraintViolationTextResolver;
import cz.sollania.portaro.localization.Localization;
import cz.sollania.portaro.localization.LocalizationCreator;
import cz.sollania.portaro.localization.LocalizationDeleter;
import cz.sollania.portaro.localization.LocalizationEntity;
import cz.sollania.portaro.localization.LocalizationToEntityConverter;
import cz.sollania.portaro.localization.LocalizationTranslationsMapper;
import cz.sollania.portaro.localization.LocalizationUpdater;
import cz.sollania.portaro.logging.Logged;
import cz.sollania.portaro.platform.OsCheck;
import cz.sollania.portaro.platform.PlatformUtils;
import cz.sollania.portaro.security.NotLoggedInException;
import cz.sollania.portaro.setting.AllBySectionsLoader;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.SettingTypeDto;
import cz.sollania.portaro.shutdown.ApplicationRestarter;
import cz.sollania.portaro.shutdown.ApplicationRestarterByShutdown;
import cz.sollania.portaro.shutdown.ApplicationShutdowner;
import cz.sollania.portaro.shutdown.ApplicationShutdownerByContextInterruptAndSystemExit;
import cz.sollania.portaro.shutdown.RestartingPolicy;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.edit.form.IllegalFormSettingsException;
import cz.sollania.portaro.view.web.LocalizationFilterHelper;
import cz.sollania.portaro.view.web.ratelimit.RateLimitExceededException;
import cz.sollania.portaro.view.web.rest.LocalizationResponse;
import cz.sollania.portaro.view.web.rest.LocalizationToLocalizationResponse;
import cz.sollania.portaro.view.web.rest.LocalizationsApiController;
import cz.sollania.portaro.web.exception.CompositeExceptionHttpStatusResolver;

import jakarta.persistence.EntityManager;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.ConstraintViolationException;
import java.text.MessageFormat;
import java.time.ZoneId;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.ConversionFailedException;
import org.springframework.core.convert.converter.Converter;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;

@Slf4j
@RequiredArgsConstructor
@Configuration
public class CoreConfig {

    @Value("${portaro.rootDepartment}")
    private int rootDepartment;

    @NonNull private final Provider<@NonNull Integer> realRootDepartmentIdProvider;
    @NonNull private final CacheService cacheService;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final AllBySectionsLoader<CustomSetting<String>> envVariablesAwareCustomSettingLoader;
    @NonNull private final AllBySectionsLoader<SettingTypeDto<String>> settingTypeLoader;
    @NonNull private final AppserverService authorizedAppserverService;
    @NonNull private final EntityManager entityManager;
    @NonNull private final CompositeAddableAllValuesProvider<Alert> globalAlertsProvider;
    @NonNull private final ConfigurableApplicationContext context;
    @NonNull private final ExternalLogFields externalLogFields;
    @NonNull private final HttpServletRequest httpServletRequest;
    @NonNull private final ObjectMapper objectMapper;
    @NonNull private final ApplicationEventPublisher applicationEventPublisher;
    @NonNull private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    @NonNull private final AppserverService basicAppserverService;
    @NonNull private final TransactionTemplateFactory defaultTransactionTemplateFactory;

    /**
     * Runs once the application is fully started, so the settings and root URL providers can be
     * queried; before this event the log fields stay unset.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerExternalLogField() {
        // The phase is marked first, so the fields below are recorded as belonging to the started
        // phase.
        externalLogFields.setStartedPhase();
        externalLogFields.setPortaroUrl(rootServerUrlProvider().get());
        // Each get() reads the root-level setting at startup; a later change to these settings is
        // not reflected until the next start.
        externalLogFields.setSerialCode(settingLoader().getOnRootProvider(SettingKeys.SERIAL_CODE).get());
        externalLogFields.setLibraryName(settingLoader().getOnRootProvider(SettingKeys.LIBRARY_NAME).get());
        externalLogFields.setLibraryCity(settingLoader().getOnRootProvider(SettingKeys.LIBRARY_CITY).get());
    }

    /**
     * Runs daily at 04:20 server time (six-field Spring cron: second, minute, hour, day, month,
     * weekday).
     */
    @Scheduled(cron = "0 20 4 * * *") // 4:20
    @Logged
    public void restartOrRefreshSystem() {

        // Either restarts the whole application or, when no restart is due, only invalidates all
        // caches, so some refresh happens every night.
        RestartingPolicy restartingPolicy;
        try {
            // Any failure while reading the setting must not stop the nightly job, so every
            // exception falls back to a fixed policy instead of propagating.
            restartingPolicy = settingLoader().getOnRoot(SettingKeys.PERIODIAL_RESTARTING);
        } catch (Exception e) {

            // Fallback restarts only on Windows hosts; on other systems the job just clears
            // caches.
            var DEFAULT_RESTARTING_POLICY = RestartingPolicy.ALWAYS_IF_WINDOWS;

            log.error("Cannot resolve periodical restarting policy, fallback to {}", DEFAULT_RESTARTING_POLICY, e);
            restartingPolicy = DEFAULT_RESTARTING_POLICY;
        }

        // && binds tighter than ||, so this reads as ALWAYS, or (ALWAYS_IF_WINDOWS and running on
        // Windows); any other policy value goes to the cache branch.
        if (restartingPolicy == RestartingPolicy.ALWAYS
                || restartingPolicy == RestartingPolicy.ALWAYS_IF_WINDOWS && PlatformUtils.getOperatingSystemType() == OsCheck.OSType.WINDOWS) {

            // The restarter is built on the shutdowner, so this call ends the current context;
            // nothing after it in this method should be relied on.
            applicationRestarter().restart();
        } else {
            // Clearing every cache lets changed settings and data be reloaded without a restart.
            cacheService.invalidateAllCaches();
        }
    }

    /**
     * An empty destroyMethod stops Spring from inferring a close or shutdown method and calling it
     * on context shutdown, which would re-enter shutdown from inside itself.
     */
    @Bean(destroyMethod = "")
    public ApplicationShutdowner applicationShutdowner() {
        return new ApplicationShutdownerByContextInterruptAndSystemExit(context);
    }

    /**
     * Restarting is implemented as a shutdown, so it depends on an outside supervisor to start the
     * process again.
     */
    @Bean
    public ApplicationRestarter applicationRestarter() {
        return new ApplicationRestarterByShutdown(applicationShutdowner());
    }

    /**
     * An empty context path means the application is served at the server root.
     */
    @Bean
    public String contextPath() {
        return "";
    }

    /**
     * Times in HTTP requests are read as UTC, whatever the server's own zone.
     */
    @Bean
    public Provider<@NonNull ZoneId> httpRequestsTimeZoneProvider() {
        return CommonsConstants.UTC_ZONE_PROVIDER;
    }

    /**
     * Maps exception types to the text shown to users; each type gets its own resolver, and the
     * types listed in withUnwrap are passed through to their cause before a resolver is chosen.
     */
    @Bean
    public UserFriendlyExceptionTextResolver userFriendlyExceptionTextResolver() {
        CompositeUserFriendlyExceptionTextResolver exceptionTextResolver = new CompositeUserFriendlyExceptionTextResolver();

        return exceptionTextResolver
                .with(EmptyResultDataAccessException.class, exception -> _lambda$userFriendlyExceptionTextResolver$0((EmptyResultDataAccessException) exception))
                .with(AccessDeniedException.class, exception -> _lambda$userFriendlyExceptionTextResolver$1((AccessDeniedException) exception))

                .with(UserFriendlyException.class, exception -> ((Labeled) exception).getText())

                .with(ItemIsInUseModifyException.class, exception -> _lambda$userFriendlyExceptionTextResolver$2((ItemIsInUseModifyException) exception))
                .with(DuplicateValueInsertModifyException.class, exception -> _lambda$userFriendlyExceptionTextResolver$3((DuplicateValueInsertModifyException) exception))

                // chyba v SQL
                .with(BadSqlGrammarException.class, exception -> _lambda$userFriendlyExceptionTextResolver$4((BadSqlGrammarException) exception))

                // chyba přístupu k časti portaro-appserver a jeho ne-dostupnost
                .with(AppserverAccessException.class, exception -> _lambda$userFriendlyExceptionTextResolver$5((AppserverAccessException) exception))

                // selhání komunikace s portaro-appserver kvůli timeoutu
                .with(AppserverResponseTimeoutException.class, exception -> _lambda$userFriendlyExceptionTextResolver$6((AppserverResponseTimeoutException) exception))
                .with(ResourceAccessException.class, exception -> _lambda$userFriendlyExceptionTextResolver$7((ResourceAccessException) exception))
                .with(AppserverResponseParsingException.class, exception -> _lambda$userFriendlyExceptionTextResolver$8((AppserverResponseParsingException) exception))
                .with(AppserverTransferException.class, exception -> _lambda$userFriendlyExceptionTextResolver$9((AppserverTransferException) exception))

                .with(IllegalFormSettingsException.class, exception -> _lambda$userFriendlyExceptionTextResolver$10((IllegalFormSettingsException) exception))

                .with(ConstraintViolationException.class, (Converter) new ConstraintViolationTextResolver())

                // zde je potřeba některé výjimky unwrapovat
                .withUnwrap(MethodArgumentTypeMismatchException.class)
                .withUnwrap(ConversionFailedException.class);
    }

    /**
     * Maps exception types to HTTP response codes; a type not listed here gets whatever status the
     * composite resolver uses by default.
     */
    @Bean
    public CompositeExceptionHttpStatusResolver exceptionHttpStatusResolver() {
        CompositeExceptionHttpStatusResolver httpStatusResolver = new CompositeExceptionHttpStatusResolver();

        return httpStatusResolver
                .with(NotLoggedInException.class, HttpStatus.UNAUTHORIZED) // 401 - Unauthorized
                .with(InsufficientlyAuthenticatedException.class, HttpStatus.FORBIDDEN) // 403 - Forbidden
                .with(InsufficientAuthenticationException.class, HttpStatus.FORBIDDEN) // 403 - Forbidden
                .with(ExternalAuthenticationCancelException.class, HttpStatus.BAD_REQUEST)
                .with(cz.sollania.portaro.security.AccessDeniedException.class, HttpStatus.FORBIDDEN) // 403 - Forbidden
                .with(AccessDeniedException.class, HttpStatus.FORBIDDEN)
                .with(FieldsNotResolvableException.class, HttpStatus.BAD_REQUEST)
                .with(MethodArgumentNotValidException.class, HttpStatus.BAD_REQUEST)
                .with(ConstraintViolationException.class, HttpStatus.BAD_REQUEST)
                .with(BadLoginCredentialsException.class, HttpStatus.BAD_REQUEST)
                .with(EmptyResultDataAccessException.class, HttpStatus.NOT_FOUND)
                .with(ItemNotFoundException.class, HttpStatus.NOT_FOUND)
                .with(MethodArgumentTypeMismatchException.class, HttpStatus.NOT_FOUND)
                .with(HttpRequestMethodNotSupportedException.class, HttpStatus.NOT_FOUND)
                .with(RateLimitExceededException.class, HttpStatus.TOO_MANY_REQUESTS)
                .with(FeatureNotEnabledException.class, HttpStatus.FORBIDDEN) // 403 - Forbidden
                .with(HttpBadRequestException.class, HttpStatus.BAD_REQUEST) // 400 - Bad Request
                .with(HttpRangeNotSatisfiableException.class, HttpStatus.REQUESTED_RANGE_NOT_SATISFIABLE); // 416 - Requested Range Not Satisfiable
    }

    @Bean
    public LocalizationsApiController localizationsApiController() {
        // Every dependency is fetched through this configuration's bean methods, so the controller
        // shares the same singletons as the helper and mappers defined below.
        return new LocalizationsApiController(localizationLoader(), enabledLocalesContextualProvider(), localizationToLocalizationResponseConverter(), securityManager(), localizationCreator(), localizationUpdater(), localizationDeleter(), localizationFilterHelper(), localizationTranslationsMapper());
    }

    @Bean
    public LocalizationFilterHelper localizationFilterHelper() {
        return new LocalizationFilterHelper(localizationLoader(), localizationToLocalizationResponseConverter());
    }

    /**
     * Delete chain, outermost first: clear the MessageFormat cache, convert the Localization to
     * its JPA entity, delete it through a repository built on the shared EntityManager.
     */
    @Bean
    public LocalizationDeleter localizationDeleter() {
        // The cleaner is tied to the MessageFormat cache, so messages formatted from a deleted
        // localization are not served from cache.
        return new LocalizationDeleter(new CacheCleaningDeleter(new PreConvertingDeleter<>(new LocalizationToEntityConverter(), new JpaDeleter<>(new SimpleJpaRepository<>(LocalizationEntity.class, entityManager))), cacheService.createCleanerFor(MessageFormat.class.getSimpleName())), localizationLoader(), defaultTransactionTemplateFactory.get());
    }

    @Bean
    public LocalizationCreator localizationCreator() {
        // Creator and updater share the same saver bean, and each gets its own transaction
        // template from the default factory.
        return new LocalizationCreator(localizationSaver(), defaultTransactionTemplateFactory.get(), localizationTranslationsMapper());
    }

    @Bean
    public LocalizationUpdater localizationUpdater() {
        return new LocalizationUpdater(localizationSaver(), defaultTransactionTemplateFactory.get(), localizationLoader());
    }

    @Bean
    public LocalizationTranslationsMapper localizationTranslationsMapper() {
        return new LocalizationTranslationsMapper(enabledLocalesContextualProvider());
    }

    @Bean
    public ContextualProvider<Department, List<Locale>> enabledLocalesContextualProvider() {
        // The enabled locales are resolved per department, so each department can enable a
        // different set.
        return settingLoader().getDepartmentedProvider(SettingKeys.ENABLED_LOCALES);
    }

    @Bean
    public ContextualProvider<Department, List<String>> localizationCreationRequestPropsProvider(){
        // Keeps only the language part of each locale, e.g. cs_CZ becomes "cs"; two locales with
        // the same language give duplicate entries.
        return enabledLocalesContextualProvider().andThen(enabledLocales -> enabledLocales.stream().map(Locale::getLanguage).toList());
    }

    /**
     * For Czech the order tried is Slovak, then English; for Slovak it is Czech, then English;
     * every other locale falls back straight to English.
     */
    @Bean
    public FallbackingLocaleResolver fallbackingLocaleResolver() {
        return new FallbackingLocaleResolver() //
                .add(CoreConstants.Locales.CS, CoreConstants.Locales.SK, CoreConstants.Locales.EN) //
                .add(CoreConstants.Locales.SK, CoreConstants.Locales.CS, CoreConstants.Locales.EN) //
                .addDefaultFallback(StaticProvider.of(CoreConstants.Locales.EN));
    }

    @Bean
    public Converter<Localization, LocalizationResponse> localizationToLocalizationResponseConverter(){
        return new LocalizationToLocalizationResponse();
    }

}
