/*
 * Wires the obalkyknih integration into Spring from 23 injected collaborators: an API controller,
 * ObalkyknihService, an item supplier, an authenticating runner and a recurring scheduler task.
 * The service is the hub. The controller and the task both reach it through obalkyknihService(),
 * and in a @Configuration class that call returns the one container-managed instance instead of
 * building a new one. After each run the scheduler waits one minute, then hands the service the
 * item supplier and a shutdown check. Settings reach the service as providers obtained from
 * SettingLoader, not as fixed values.
 */
package cz.sollania.portaro.ext.obalkyknih;

import com.github.kagkarlsson.scheduler.task.Task;
import com.github.kagkarlsson.scheduler.task.helper.Tasks;
import com.github.kagkarlsson.scheduler.task.schedule.Schedules;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.ThisThreadAuthenticatingDynamicRunner;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdDeleter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.obalkyknih.db.Obalkyknih;
import cz.sollania.portaro.ext.obalkyknih.db.ObalkyknihEntity;
import cz.sollania.portaro.ext.obalkyknih.metadata.ObalkyknihAuthorityMetadataLoader;
import cz.sollania.portaro.ext.obalkyknih.metadata.ObalkyknihDocumentMetadataLoader;
import cz.sollania.portaro.file.IdentifiedData;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.SpringDbIdentifiedDataSaver;
import cz.sollania.portaro.file.filecategory.FileCategoryBySystemTypeLoader;
import cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand;
import cz.sollania.portaro.record.file.cover.CoverDownloader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.User;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static cz.sollania.portaro.ext.obalkyknih.ObalkyknihSettingKeys.OBALKYKNIH_AS_ENABLED;
import static cz.sollania.portaro.ext.obalkyknih.ObalkyknihSettingKeys.OBALKYKNIH_DOWNLOAD_REFERENCES_SCAN;
import static cz.sollania.portaro.ext.obalkyknih.ObalkyknihSettingKeys.OBALKYKNIH_DOWNLOAD_TOC_SCAN;
import static cz.sollania.portaro.ext.obalkyknih.ObalkyknihSettingKeys.OBALKYKNIH_DOWNLOAD_TOC_SCAN_PREVIEW;
import static cz.sollania.portaro.ext.obalkyknih.ObalkyknihSettingKeys.OBALKYKNIH_ENABLED;
import static cz.sollania.portaro.ext.obalkyknih.ObalkyknihSettingKeys.OBALKYKNIH_RESCAN_INTERVAL;

@Configuration
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
    "settingLoader",
    "obalkyknihUpStatusProvider",
    "obalkyknihSearchLoader",
    "obalkyknihDocumentMetadataLoader",
    "obalkyknihAuthorityMetadataLoader",
    "fileSearchLoader",
    "portaroUserProvider",
    "portaroUserIdProvider",
    "suUserIdProvider",
    "appserverUserIdProvider",
    "obalkyknihSaver",
    "obalkyknihCoverDownloader",
    "defaultTransactionTemplateFactory",
    "obalkyknihByIdDeleter",
    "identifiedFileLoader",
    "recordLoader",
    "thumbnailCacheSaver",
    "identifiedFileTextDataSaver",
    "recordCache",
    "rootDepartmentProvider",
    "fileCategoryBySystemTypeLoader",
    "recordWithAttachmentSaver",
    "authenticationHolder"
})))
@Slf4j
public class ObalkyknihServiceConfig {
    @NonNull
    private final SettingLoader settingLoader;

    @NonNull
    private final Provider<@NonNull Boolean> obalkyknihUpStatusProvider;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Obalkyknih> obalkyknihSearchLoader;

    @NonNull
    private final ObalkyknihDocumentMetadataLoader obalkyknihDocumentMetadataLoader;

    @NonNull
    private final ObalkyknihAuthorityMetadataLoader obalkyknihAuthorityMetadataLoader;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, IdentifiedFile> fileSearchLoader;

    // Supplies the User that obalkyknihAuthRunner combines with authenticationHolder.
    @NonNull
    private final Provider<@NonNull User> portaroUserProvider;

    // Used twice: once in FileModifiableChecker and once directly in LinkFileUpdater.
    @NonNull
    private final Provider<@NonNull Integer> portaroUserIdProvider;

    @NonNull
    private final Provider<@NonNull Integer> suUserIdProvider;

    @NonNull
    private final Provider<@NonNull Integer> appserverUserIdProvider;

    @NonNull
    private final Saver<Obalkyknih, ObalkyknihEntity> obalkyknihSaver;

    @NonNull
    private final CoverDownloader obalkyknihCoverDownloader;

    // Only get() is called, once, while the service bean is built, so the service keeps a single
    // transaction template.
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;

    @NonNull
    private final ByIdDeleter<UUID> obalkyknihByIdDeleter;

    @NonNull
    private final ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;

    @NonNull
    private final IdAndIdsLoadable<cz.sollania.portaro.record.Record, UUID> recordLoader;

    @NonNull
    private final SpringDbIdentifiedDataSaver<byte[]> thumbnailCacheSaver;

    @NonNull
    private final Saver<IdentifiedData<String>, IdentifiedData<String>> identifiedFileTextDataSaver;

    @NonNull
    private final CacheDeletableById recordCache;

    @NonNull
    private final Provider<Department> rootDepartmentProvider;

    @NonNull
    private final FileCategoryBySystemTypeLoader fileCategoryBySystemTypeLoader;

    @NonNull
    private final Saver<RecordWithAttachmentSaveCommand, IdentifiedFile> recordWithAttachmentSaver;

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @Bean
    public ObalkyknihApiController obalkyknihApiController() {
        // The controller gets the same service singleton and the same search loader that the item
        // supplier uses, plus the root-level enabled flag as a provider.
        return new ObalkyknihApiController(
            settingLoader.getOnRootProvider(OBALKYKNIH_ENABLED),
            obalkyknihService(),
            obalkyknihSearchLoader
        );
    }

    @Bean
    public ObalkyknihService obalkyknihService() {
        // A local object, not a bean: only the LinkFileUpdater below receives it, built from the
        // three user-id providers.
        final FileModifiableChecker fileModifiableChecker = new FileModifiableChecker(
            portaroUserIdProvider,
            suUserIdProvider,
            appserverUserIdProvider
        );

        // Arguments are positional and must follow the ObalkyknihService constructor.
        // OBALKYKNIH_ENABLED is passed twice, once as a root-level provider and once through
        // getDepartmentedFondedValuesProvider, so the service gets both forms of that setting. The
        // LinkFileUpdater created inline is held only by this service.
        return new ObalkyknihService(
            settingLoader.getOnRootProvider(OBALKYKNIH_ENABLED),
            settingLoader.getOnRootProvider(OBALKYKNIH_AS_ENABLED),
            settingLoader.getOnRootProvider(OBALKYKNIH_DOWNLOAD_TOC_SCAN),
            settingLoader.getOnRootProvider(OBALKYKNIH_DOWNLOAD_TOC_SCAN_PREVIEW),
            settingLoader.getOnRootProvider(OBALKYKNIH_DOWNLOAD_REFERENCES_SCAN),
            obalkyknihUpStatusProvider,
            rootDepartmentProvider,
            settingLoader.getDepartmentedFondedValuesProvider(OBALKYKNIH_ENABLED),
            recordLoader,
            obalkyknihDocumentMetadataLoader,
            obalkyknihAuthorityMetadataLoader,
            fileSearchLoader,
            identifiedFileLoader,
            obalkyknihSaver,
            obalkyknihByIdDeleter,
            defaultTransactionTemplateFactory.get(),
            new LinkFileUpdater(
                obalkyknihCoverDownloader,
                portaroUserIdProvider,
                fileModifiableChecker,
                thumbnailCacheSaver,
                identifiedFileTextDataSaver
            ),
            recordCache,
            fileCategoryBySystemTypeLoader,
            recordWithAttachmentSaver,
            obalkyknihAuthRunner()
        );
    }

    @Bean
    public SpringDbNextObalkyknihItemSupplier obalkyknihItemSupplier() {
        // Shares obalkyknihSearchLoader with the controller and takes the rescan interval as a
        // Duration provider read on the root department.
        return new SpringDbNextObalkyknihItemSupplier(
            obalkyknihSearchLoader,
            settingLoader.getOnRootProvider(OBALKYKNIH_RESCAN_INTERVAL)
        );
    }

    @Bean
    public ThisThreadAuthenticatingDynamicRunner obalkyknihAuthRunner() {
        // Given to the service as its last argument, pairing authenticationHolder with the portaro
        // user provider.
        return new ThisThreadAuthenticatingDynamicRunner(
            authenticationHolder,
            portaroUserProvider
        );
    }

    @Bean
    public Task<Void> obalkyknihTask() {
        // The name "obalkyknih-task" is the task's identity in the scheduler, so renaming it
        // registers a different task. With fixedDelay, the next execution is planned one minute
        // after the previous one finishes, so a long run is not overlapped by the next.
        return Tasks.recurring(
                "obalkyknih-task",
                Schedules.fixedDelay(Duration.ofMinutes(1))
            )
            .execute((taskInstance, executionContext) -> {
                // A method reference is wrapped rather than a captured boolean, so the service can
                // query the scheduler's current shutdown state while it is still running.
                Provider<Boolean> schedulerIsShuttingDownProvider = Provider.of(executionContext.getSchedulerState()::isShuttingDown);

                // Both calls go through the configuration proxy and return the singleton beans, so
                // every execution reuses the same service and supplier.
                obalkyknihService().run(
                    obalkyknihItemSupplier(),
                    schedulerIsShuttingDownProvider
                );
            });
    }
}
