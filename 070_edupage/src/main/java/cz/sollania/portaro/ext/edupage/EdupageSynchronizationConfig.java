/*
 * Wires the Edupage user synchronization as Spring beans and registers it once the application is
 * ready. A run passes through nested layers: a check that it is not already running, then a walk
 * over the departments with Edupage enabled, then each department handled in an isolated
 * authentication context on the shared executor. Inside that context, users are loaded from
 * Edupage and saved. The loader gets per-department settings and a filtered data loader built on
 * the dynamic client. Bean methods call one another; in a Configuration class Spring answers such
 * calls with the container's single bean instead of a new object.
 */
package cz.sollania.portaro.ext.edupage;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.synchronizer.AlreadyRunningCheckingBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.AuthIsolatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.AuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.BulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.DepartmentsBrowsingBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemSynchronizerRegistry;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserSaver;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemsKeys;
import cz.sollania.portaro.ext.synchronizer.LoadingAndSavingAuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.filters.NoopForeignSystemUserFilter;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import feign.RequestInterceptor;

import java.util.concurrent.ExecutorService;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

@Configuration
@AllArgsConstructor
public class EdupageSynchronizationConfig {

    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    @NonNull
    private final ForeignSystemUserSaver foreignSystemUserSaver;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> nonCachedUserSearchLoader;
    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final Provider<@NonNull User> portaroUserProvider;
    @NonNull
    private final ExecutorService executorService;
    @NonNull
    private final ObjectMapper objectMapper;
    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;
    @NonNull
    private final ForeignSystemSynchronizerRegistry<LabeledIdentified<?>> foreignSystemSynchronizerRegistry;


    /**
     * The wrapping order fixes the flow: the running check comes first, then department iteration,
     * then auth isolation, then load and save.
     */
    @Bean
    public BulkSynchronizer<User> edupageSystemSynchronizer() {
        return new AlreadyRunningCheckingBulkSynchronizer(
                new DepartmentsBrowsingBulkSynchronizer(
                        settingLoader.<Boolean>getStaticValueMatchingContextsProvider(EdupageSettingKeys.EDUPAGE_ENABLED, true),
                        new AuthIsolatedContextualBulkSynchronizer(departmentedEdupageDataSynchronizer(), authenticationHolder,
                                portaroUserProvider, executorService)
                )
        );
    }

    /**
     * Per-department step: users from edupageUserLoader pass through a no-op filter to the shared
     * foreign-system saver.
     */
    @Bean
    public AuthenticatedContextualBulkSynchronizer<User> departmentedEdupageDataSynchronizer() {
        return new LoadingAndSavingAuthenticatedContextualBulkSynchronizer(
                edupageUserLoader(), foreignSystemUserSaver, new NoopForeignSystemUserFilter());
    }

    /**
     * Builds the user loader from department settings, the non-cached user search, reader-category
     * and department-hierarchy loaders, and Edupage data fetched through the dynamic client.
     */
    @Bean
    public ForeignSystemUserLoader edupageUserLoader() {
        return new EdupageUserLoader(
                settingLoader.getDepartmentedProvider(EdupageSettingKeys.EDUPAGE_CTX_PREFIX).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(EdupageSettingKeys.EDUPAGE_STUDENT_READER_CATEGORY).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(EdupageSettingKeys.EDUPAGE_TEACHER_READER_CATEGORY).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(EdupageSettingKeys.EDUPAGE_DEDUPLICATION_BY_BAKALARI_ID_ENABLED),
                nonCachedUserSearchLoader, readerCategoryLoader, departmentAccessor,
                new FilteredEdupageDataLoader(dynamicContextualEdupageClient())
        );
    }

    /**
     * Both providers throw when a department lacks the setting, so a department that is enabled
     * but has no URL or key fails during its own synchronization.
     */
    @Bean
    public DynamicContextualEdupageClient dynamicContextualEdupageClient() {
        return new DynamicContextualEdupageClient(
                settingLoader.getDepartmentedProvider(EdupageSettingKeys.EDUPAGE_API_URL).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(EdupageSettingKeys.EDUPAGE_API_KEY).throwingWhenNull(),
                userAgentAddingInterceptor,
                objectMapper
        );
    }

    /**
     * Registers only after the application is ready, so the registry sees a fully built
     * synchronizer bean.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // The registry holds the synchronizer under EDUPAGE_SYNCHRONIZATION_MAP_KEY, and the call
        // returns the container's bean, not a new chain.
        foreignSystemSynchronizerRegistry.register(
                ForeignSystemsKeys.EDUPAGE_SYNCHRONIZATION_MAP_KEY, edupageSystemSynchronizer()
        );
    }
}
