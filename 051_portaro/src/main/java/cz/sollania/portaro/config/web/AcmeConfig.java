/*
 * Spring configuration that wires ACME certificate issuance and renewal for the application's
 * internal HTTPS. A daily scheduled task and the API controller both use one validity checker,
 * gated by the ACME HTTPS condition. That checker reads the current certificate from the location
 * setting and can call the shared AcmeService to renew. During renewal the service saves the
 * challenge key as a root-department setting, which the HTTP challenge controller then serves. It
 * writes the new chain and private key to PEM custom files and finally restarts the application so
 * the server loads them.
 */
package cz.sollania.portaro.config.web;

import com.github.kagkarlsson.scheduler.task.Task;
import com.github.kagkarlsson.scheduler.task.helper.Tasks;
import com.github.kagkarlsson.scheduler.task.schedule.Schedules;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.acme.AcmeApiController;
import cz.sollania.portaro.acme.AcmeHttpChallengeController;
import cz.sollania.portaro.acme.AcmeService;
import cz.sollania.portaro.acme.AcmeTemplate;
import cz.sollania.portaro.acme.CertAndKeySaverToPemCustomFiles;
import cz.sollania.portaro.acme.CertificateValidityChecker;
import cz.sollania.portaro.acme.CertificateValidityCheckerImpl;
import cz.sollania.portaro.acme.ConditionalCertificateValidityChecker;
import cz.sollania.portaro.acme.HttpsDataReloader;
import cz.sollania.portaro.acme.HttpsDataReloaderByRestart;
import cz.sollania.portaro.acme.IniSavingChallengeKeySetter;
import cz.sollania.portaro.app.ssl.HttpsKeysSource;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.DecoratableContextualProvider;
import cz.sollania.portaro.commons.contextual.StaticContextualDelegatingProvider;
import cz.sollania.portaro.commons.object.AndBooleanProvider;
import cz.sollania.portaro.commons.object.ProvidedProxiedList;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.TtlCachedProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.config.SettingKeys;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.IdentifiedData;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.LoadedIdentifiedFileCreator;
import cz.sollania.portaro.file.custom.CustomFile;
import cz.sollania.portaro.file.custom.CustomFileSaveAccessor;
import cz.sollania.portaro.file.custom.RootCustomDirectoryAccessor;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreator;
import cz.sollania.portaro.resource.ResourceProviderByResourceLoader;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.setting.SettingTypeId;
import cz.sollania.portaro.shutdown.ApplicationRestarter;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.User;

import java.time.Duration;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ResourceLoader;

/**
 * All fields are private final and set through the constructor Lombok generates, so every
 * collaborator is injected once and cannot be swapped afterwards.
 */
@Slf4j
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
@Configuration
public class AcmeConfig {

    @NonNull CacheService cacheService;
    @NonNull SettingLoader settingLoader;
    @NonNull Saver<CustomSetting<String>, ?> customSettingSaver;
    @NonNull ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;
    @NonNull RootCustomDirectoryAccessor rootCustomDirectoryAccessor;
    @NonNull DirectoryLoader directoryLoader;
    @NonNull Provider<Integer> portaroUserIdProvider;
    @NonNull ByIdLoadable<CustomFile, String> customFileLoader;
    @NonNull ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;
    @NonNull ApplicationRestarter applicationRestarter;
    /**
     * Resolves the certificate location setting to a readable resource for the validity checker.
     */
    @NonNull ResourceLoader keystoreResourceLoader;
    @NonNull Provider<Department> realRootDepartmentProvider;
    @NonNull Provider<@NonNull FileAccessType> defaultFileAccessTypeProvider;
    @NonNull CustomSettingLoader customSettingLoader;
    @NonNull TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull ParentableDirectoryCreator parentableDirectoryCreator;
    @NonNull LoadedIdentifiedFileCreator loadedIdentifiedFileCreator;
    @NonNull AuthenticationHolder authenticationHolder;
    @NonNull Provider<@NonNull User> portaroUserProvider;
    @NonNull ExecutorService executorService;
    @NonNull Saver<IdentifiedData<String>, IdentifiedData<String>> identifiedFileTextDataSaver;

    @Bean
    public Provider<Boolean> acmeHttpsEnabledProvider() {
        // True when internal HTTPS is enabled and its keys come from ACME; the keys source counts
        // only with HTTPS on (EmbeddedServerConfig).
        return AndBooleanProvider.of(settingLoader.getOnRootProvider(SettingKeys.INTERNAL_HTTPS_ENABLED),
                settingLoader.getOnRootProvider(SettingKeys.INTERNAL_HTTPS_KEYS_SOURCE)
                        .andThen(HttpsKeysSource.ACME::equals));
    }

    @Bean
    public AcmeHttpChallengeController acmeHttpChallengeController() {
        // Reads the challenge key setting for the real root department, whatever department the
        // lookup runs under.
        Provider<String> rootDepKeyProvider = new StaticContextualDelegatingProvider<>(
                settingLoader.getDepartmentedProvider(SettingKeys.ACME_CHALLENGE_KEY),
                realRootDepartmentProvider);
        // Any department passed in is ignored, so every request sees the root department's key.
        ContextualProvider<Department, String> depIgnoringKeyProvider = new ContextIgnoringContextualProvider<>(rootDepKeyProvider);

        // All caches are cleared before each key lookup, so a key that the challenge setter has
        // just saved is read instead of an older cached value.
        ContextualProvider<Department, String> cachePreCleaningKeyProvider = new DecoratableContextualProvider<>(depIgnoringKeyProvider)
                .withPreHook(d -> cacheService.invalidateAllCaches());

        return new AcmeHttpChallengeController(cachePreCleaningKeyProvider);
    }

    @Bean
    public AcmeApiController acmeApiController() {
        // Inside a @Configuration class, Spring returns the singleton beans from these method
        // calls rather than new instances, so the controller shares the service and the gated
        // checker with the scheduled task.
        return new AcmeApiController(acmeService(), automaticRenewingCertificateValidityChecker());
    }

    @Bean
    public AcmeService acmeService() {
        // The server URL list is rebuilt from the SERVER_URL value of every context and cached for
        // 10 seconds, so setting changes show up within that window.
        return new AcmeService(new AcmeTemplate(),
                realRootDepartmentProvider,
                new ProvidedProxiedList<>(TtlCachedProvider.ofSeconds(10, () -> new ArrayList<>(
                        settingLoader.getContextToValueMap(CoreSettingKeys.SERVER_URL).values()))),
                systemInstitutionProvider,
                new IniSavingChallengeKeySetter(
                        customSettingSaver,
                        new SettingTypeId(SettingKeys.ACME_CHALLENGE_KEY.getSection(), SettingKeys.ACME_CHALLENGE_KEY.getName()),
                        realRootDepartmentProvider.get().getId(),
                        customSettingLoader
                ),
                new CertAndKeySaverToPemCustomFiles(new CustomFileSaveAccessor(
                        rootCustomDirectoryAccessor, directoryLoader, customFileLoader, identifiedFileLoader,
                        defaultFileAccessTypeProvider,
                        defaultTransactionTemplateFactory.get(),
                        parentableDirectoryCreator, loadedIdentifiedFileCreator,
                        new SideThreadAuthenticationIsolator(authenticationHolder, portaroUserProvider, executorService), identifiedFileTextDataSaver),
                        "cert", "acme-fullchain.pem", "acme-privkey.pem", portaroUserIdProvider))
                .withAfterRenew(httpsDataReloader()::reload);
    }

    @Bean
    public HttpsDataReloader httpsDataReloader() {
        // New keys take effect only through a full application restart, not a live reload of the
        // server.
        return new HttpsDataReloaderByRestart(applicationRestarter);
    }

    @Bean
    public CertificateValidityChecker automaticRenewingCertificateValidityChecker() {
        // The checker loads the certificate from the root ACME_CERTIFICATE_LOCATION setting and is
        // given a 25-day duration. Its callback ignores the duration it receives and always calls
        // the shared service's renew.
        CertificateValidityCheckerImpl checker = new CertificateValidityCheckerImpl(
                new ResourceProviderByResourceLoader(
                        keystoreResourceLoader,
                        settingLoader.getOnRootProvider(SettingKeys.ACME_CERTIFICATE_LOCATION)),
                Duration.of(25, ChronoUnit.DAYS),
                duration -> acmeService().renew()
        );
        // The wrapper uses acmeHttpsEnabledProvider, so checks and renewals depend on HTTPS being
        // on with ACME as the keys source.
        return new ConditionalCertificateValidityChecker(acmeHttpsEnabledProvider(), checker);
    }

    @Bean
    public Task<Void> acmeCheckAndRenewTask() {
        // Runs every day at 04:00 in the Czech time zone constant. db-scheduler keys recurring
        // tasks by this name, so renaming it creates a separate schedule.
        return Tasks.recurring("acme-check-and-renew-task", Schedules.daily(
                CoreConstants.CZECH_TIME_ZONE_ID,
                LocalTime.parse("04:00:00")
        )).execute((taskInstance, executionContext) -> automaticRenewingCertificateValidityChecker().check());
    }
}
