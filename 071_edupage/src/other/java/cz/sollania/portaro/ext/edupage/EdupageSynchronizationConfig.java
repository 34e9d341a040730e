/*
 * Wires the Edupage user synchronization as Spring beans and registers it once the application is
 * ready. Data flows outward from DynamicDepartmentedEdupageClient, through
 * FilteredNormalizedEdupageDataLoader, into EdupageUserLoader. A loading-and-saving synchronizer
 * pairs that loader with the shared user saver. That synchronizer is wrapped by a departmented
 * delegating one, which is in turn wrapped by an already-running check. Per-department values come
 * from SettingLoader providers.
 */
package cz.sollania.portaro.ext.edupage;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.ext.synchronizer.AlreadyRunningCheckingForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.DepartmentedDelegatingAndAuthIsolatingForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.DepartmentedForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemSynchronizerRegistry;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserSaver;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemsKeys;
import cz.sollania.portaro.ext.synchronizer.LoadingAndSavingDepartmentedForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.filters.NoopForeignSystemUserFilter;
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

    @NonNull private final SettingLoader settingLoader;
    @NonNull private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    @NonNull private final ForeignSystemUserSaver foreignSystemUserSaver;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull private final DepartmentAccessor departmentAccessor;
    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final Provider<@NonNull User> portaroUserProvider;
    @NonNull private final Provider<@NonNull Department> rootDepartmentProvider;
    @NonNull private final ExecutorService executorService;
    @NonNull private final ObjectMapper objectMapper;
    @NonNull private final RequestInterceptor userAgentAddingInterceptor;
    @NonNull private final ForeignSystemSynchronizerRegistry<LabeledIdentified<?>> foreignSystemSynchronizerRegistry;

    @Bean
    public ForeignSystemSynchronizer<User> edupageSystemSynchronizer() {
        // The already-running check is the outermost layer, so the delegating synchronizer and
        // everything inside it sit behind it.
        return new AlreadyRunningCheckingForeignSystemSynchronizer(
                new DepartmentedDelegatingAndAuthIsolatingForeignSystemSynchronizer(
                        departmentedEdupageDataSynchronizer(),
                        settingLoader.getStaticValueMatchingContextsProvider(EdupageSettingKeys.EDUPAGE_ENABLED, true),
                        authenticationHolder,
                        portaroUserProvider,
                        rootDepartmentProvider,
                        executorService
                )
        );
    }

    @Bean
    public DepartmentedForeignSystemSynchronizer<User> departmentedEdupageDataSynchronizer() {
        return new LoadingAndSavingDepartmentedForeignSystemSynchronizer(
                edupageUserLoader(),
                foreignSystemUserSaver,
                new NoopForeignSystemUserFilter()
        );
    }

    @Bean
    public ForeignSystemUserLoader edupageUserLoader() {
        return new EdupageUserLoader(
                settingLoader.getDepartmentedProvider(EdupageSettingKeys.EDUPAGE_STUDENT_READER_CATEGORY).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(EdupageSettingKeys.EDUPAGE_TEACHER_READER_CATEGORY).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(EdupageSettingKeys.EDUPAGE_DEDUPLICATION_BY_BAKALARI_ID_ENABLED),
                userSearchLoader,
                readerCategoryLoader,
                departmentAccessor,
                new FilteredNormalizedEdupageDataLoader(dynamicDepartmentedEdupageClient())
        );
    }

    @Bean
    public DynamicDepartmentedEdupageClient dynamicDepartmentedEdupageClient() {
        return new DynamicDepartmentedEdupageClient(
                settingLoader.getDepartmentedProvider(EdupageSettingKeys.EDUPAGE_API_URL).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(EdupageSettingKeys.EDUPAGE_API_KEY).throwingWhenNull(),
                userAgentAddingInterceptor,
                objectMapper
        );
    }

    /**
     * Runs on ApplicationReadyEvent, after all beans here and the registry are initialized.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // The bean method returns the managed singleton, so the registry holds the same
        // synchronizer instance Spring exposes as edupageSystemSynchronizer.
        foreignSystemSynchronizerRegistry.register(ForeignSystemsKeys.EDUPAGE_SYNCHRONIZATION_MAP_KEY, edupageSystemSynchronizer());
    }

}
