/*
 * Wires the licence key into the application: a key stored in the root department's settings is
 * used while it is present and not expired, and otherwise a fresh key is fetched from the licence
 * server and stored back. The server fetch goes through one locked, saving provider that the web
 * controller, the fallback chain and a recurring scheduler task all share, so every path persists
 * a key it obtained. Saving runs through a retrying, transactional setting saver, and the decoded
 * key becomes the Licence object.
 */
package cz.sollania.portaro.config;

import com.github.kagkarlsson.scheduler.task.Task;
import com.github.kagkarlsson.scheduler.task.helper.Tasks;
import com.github.kagkarlsson.scheduler.task.schedule.Schedules;

import cz.sollania.portaro.commons.concurrent.ReentrantLockLocker;
import cz.sollania.portaro.commons.object.FallbackingProvider;
import cz.sollania.portaro.commons.object.LockingProvider;
import cz.sollania.portaro.commons.object.NotNullProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.SavingProvider;
import cz.sollania.portaro.commons.object.ValidatingProvider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalSaver;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.licence.BusinessVersion;
import cz.sollania.portaro.licence.Licence;
import cz.sollania.portaro.licence.LicenceKeyDecoder;
import cz.sollania.portaro.licence.LicenceKeyDecodingLicenceKeyExpiredPredicate;
import cz.sollania.portaro.licence.LicenceKeyDecodingLicenceProvider;
import cz.sollania.portaro.licence.LicenceKeyExpiredException;
import cz.sollania.portaro.licence.LicenceServerFetchingLicenceKeyProvider;
import cz.sollania.portaro.core.application.VcsPortaroVersion;
import cz.sollania.portaro.platform.PlatformUtils;
import cz.sollania.portaro.repo.save.RetryableSaver;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingEntity;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.DelegatingValueCustomSettingSaver;
import cz.sollania.portaro.setting.IniNotSetException;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.view.web.LicenceApiController;
import cz.sollania.portaro.view.web.LicenceKeyApiController;

import java.time.Duration;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

import org.apache.commons.lang3.SystemUtils;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.web.client.RestOperations;

import static cz.sollania.portaro.config.SettingKeys.SOLLANIA_API_KEY;
import static cz.sollania.portaro.config.SettingKeys.LICENCE_KEY;

@Configuration
@RequiredArgsConstructor
public class LicenceUpdaterConfig {

    @NonNull private final RestOperations rest;
    @NonNull private final SettingLoader settingLoader;
    @NonNull private final Saver<CustomSetting<String>, CustomSettingEntity> customSettingSaver;
    @NonNull private final Provider<@NonNull String> rootSerialCodeProvider;
    @NonNull private final Provider<@NullableNotBlank String> rootServerUrlProvider;
    @NonNull private final VcsPortaroVersion portaroVersion;
    @NonNull private final Provider<@NonNull BusinessVersion> currentVersionProvider;
    @NonNull private final Provider<@NonNull BusinessVersion> licenceVersionProvider;
    @NonNull private final Provider<@NonNull Integer> rootDepartmentIdProvider;
    @NonNull private final LicenceKeyDecoder licenceKeyDecoder;
    @NonNull private final CustomSettingLoader customSettingLoader;
    @NonNull private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    /**
     * Both health indicators are read only to report their status codes to the licence server.
     */
    @NonNull private final HealthIndicator databaseStructureHealthIndicator;
    @NonNull private final HealthIndicator fieldTypeHealthIndicator;

    @Bean
    public LicenceKeyApiController licenceKeyApiController() {
        return new LicenceKeyApiController(
                settingLoader.getDepartmentedProvider(LICENCE_KEY)
        );
    }

    /**
     * The controller gets both the decoded licence and the server-fetching provider, so it can
     * read the current licence and also ask for a refreshed key.
     */
    @Bean
    public LicenceApiController licenceApiController() {
        return new LicenceApiController(
                licenceProvider(),
                savingLicenceServerJwtLicenceKeyProvider()
        );
    }

    @Bean
    public Provider<@NonNull Licence> licenceProvider() {
        return new LicenceKeyDecodingLicenceProvider(
                jwtLicenceKeyProvider(),
                licenceKeyDecoder
        );
    }

    /**
     * The stored key is tried first; a missing key or one the expiry predicate rejects leads to
     * the server fetch, whose result is saved, so later calls read the stored key again until it
     * expires.
     */
    @Bean
    public Provider<@NonNull String> jwtLicenceKeyProvider() {
        // An unset key (the setting loader gives null) counts as not set, so it falls back below
        val fromIniProvider = new NotNullProvider<>(settingLoader.getOnRootProvider(LICENCE_KEY), () -> new IniNotSetException(LICENCE_KEY, rootDepartmentIdProvider.get()));
        // Expiry is judged by decoding the key itself, so no network call is needed to reject an
        // old stored key.
        val keyExpired = new LicenceKeyDecodingLicenceKeyExpiredPredicate(licenceKeyDecoder);
        val validatingFromIniProvider = ValidatingProvider.invalidWhen(fromIniProvider, keyExpired, expiredJwt -> new LicenceKeyExpiredException());

        // Only the two listed exception types trigger the fallback; any other failure of the
        // stored-key path is not turned into a server fetch.
        return new FallbackingProvider(validatingFromIniProvider, savingLicenceServerJwtLicenceKeyProvider())
                .fallbackOnException(IniNotSetException.class)
                .fallbackOnException(LicenceKeyExpiredException.class);
    }

    @Bean
    public Provider<@NonNull String> savingLicenceServerJwtLicenceKeyProvider() {
        // The request is authenticated with the root department's serial code and API key;
        // throwingWhenNull makes a missing API key fail the fetch instead of sending nothing. Each
        // extra-data entry is given as a supplier rather than a fixed value.
        val fromLicenceServerProvider = new LicenceServerFetchingLicenceKeyProvider(
                rest,
                rootSerialCodeProvider,
                settingLoader.getOnRootProvider(SOLLANIA_API_KEY).throwingWhenNull()
        )
                .withExtraData("seatable.provided_url", rootServerUrlProvider)
                .withExtraData("seatable.current_licence_version", () -> licenceVersionProvider.get().getValue())
                .withExtraData("seatable.db_structure_health", () -> databaseStructureHealthIndicator.getHealth(false).getStatus().getCode())
                .withExtraData("seatable.field_type_structure_health", () -> fieldTypeHealthIndicator.getHealth(false).getStatus().getCode())
                .withExtraData("seatable.portaro_version", portaroVersion::getValue)
                .withExtraData("seatable.portaro_branch", portaroVersion::getBranch)
                .withExtraData("seatable.portaro_business_version", () -> currentVersionProvider.get().getValue())
                .withExtraData("seatable.portaro_java_version", () -> SystemUtils.JAVA_VERSION)
                .withExtraData("seatable.portaro_os_type", () -> {
                    // A switch expression over the operating-system type must cover every case, so
                    // adding a new type without a mapping here stops compilation.
                    return switch (PlatformUtils.getOperatingSystemType()) {
                        case WINDOWS -> "windows";
                        case LINUX -> "linux";
                        case MACOS -> "macos";
                        case OTHER -> "other";
                    };
                })
                .withExtraData("seatable.portaro_os_version", () -> SystemUtils.OS_VERSION);

        // The lock is reentrant and wraps fetch-plus-save, so concurrent callers (controller,
        // fallback chain, scheduled task) cannot run overlapping fetch-and-save sequences on this
        // shared instance.
        return new LockingProvider(
                new SavingProvider(
                    fromLicenceServerProvider,
                    licenceKeySaver()
                ),
                new ReentrantLockLocker()
        );
    }

    @Bean
    public Saver<String, String> licenceKeySaver() {
        // Writes the key as the licence-key custom setting of the root department.
        val pureSaver = new DelegatingValueCustomSettingSaver(
                customSettingSaver,
                LICENCE_KEY,
                rootDepartmentIdProvider,
                customSettingLoader
        );

        // The transaction sits inside the retry, so each attempt runs in its own transaction and a
        // failed one is rolled back before the next attempt.
        val transactionalSaver = new TransactionalSaver<>(
                pureSaver,
               defaultTransactionTemplateFactory.get()
        );

        // Only DataIntegrityViolationException is retried, up to the limit of 3 with a fixed
        // 2-second wait; any other exception from the save propagates at once.
        return RetryableSaver.ofFixedBackoff(
                transactionalSaver,
                3,
                Duration.ofSeconds(2),
                List.of(DataIntegrityViolationException.class)
        );
    }

    @Bean
    public Task<Void> licenceUpdateTask() {
        // With a fixed delay, each run starts 9 hours after the previous run finishes, so a slow
        // fetch pushes later runs back instead of overlapping them.
        return Tasks
                .recurring("licence-update-task", Schedules.fixedDelay(Duration.ofHours(9)))
                .execute((instance, context) -> {
                    // The returned key is discarded; the call exists for its side effect of
                    // fetching and saving a new key through the shared locked provider.
                    savingLicenceServerJwtLicenceKeyProvider().get();
                });
    }
}
