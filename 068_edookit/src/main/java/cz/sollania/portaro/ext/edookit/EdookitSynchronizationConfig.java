/*
 * Wires the Edookit user synchronization as Spring beans and registers it once the application is
 * ready. A run enters AlreadyRunningCheckingBulkSynchronizer, then
 * DepartmentsBrowsingBulkSynchronizer, which selects departments by EDOOKIT_ENABLED. Each selected
 * department goes to AuthIsolatedContextualBulkSynchronizer with the authentication holder,
 * portaroUserProvider and executor. Inside it, users are loaded from Edookit and handed to the
 * shared saver with a no-op filter. Calls between @Bean methods go through the configuration
 * proxy, so each call returns the one bean instance rather than a new object.
 */
package cz.sollania.portaro.ext.edookit;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.DepartmentAccessor;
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
import cz.sollania.portaro.ext.synchronizer.matcher.ExternalIdSyncedUsersEqualFunction;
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
public class EdookitSynchronizationConfig {

    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    @NonNull
    private final ForeignSystemUserSaver foreignSystemUserSaver;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull
    private final DepartmentAccessor departmentAccessor;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final Provider<@NonNull User> portaroUserProvider;
    /**
     * Handed only to AuthIsolatedContextualBulkSynchronizer.
     */
    @NonNull
    private final ExecutorService executorService;
    @NonNull
    private final ObjectMapper objectMapper;
    /**
     * Passed through to DynamicDepartmentedEdookitClient together with objectMapper.
     */
    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;
    @NonNull
    private final ForeignSystemSynchronizerRegistry<LabeledIdentified<?>> foreignSystemSynchronizerRegistry;

    /**
     * Outermost synchronizer: the guard wraps department browsing, which wraps the auth-isolated
     * per-department step. Departments are chosen by matching EDOOKIT_ENABLED against true.
     */
    @Bean
    public BulkSynchronizer<User> edookitSystemSynchronizer() {
        return new AlreadyRunningCheckingBulkSynchronizer(
                new DepartmentsBrowsingBulkSynchronizer(
                        settingLoader.getStaticValueMatchingContextsProvider(EdookitSettingKeys.EDOOKIT_ENABLED, true),
                        new AuthIsolatedContextualBulkSynchronizer(
                                departmentedEdookitDataSynchronizer(),
                                authenticationHolder,
                                portaroUserProvider,
                                executorService
                        )
                )
        );
    }

    /**
     * Per-department step that loads users through edookitUserLoader and saves them with
     * foreignSystemUserSaver. NoopForeignSystemUserFilter is passed as the filter.
     */
    @Bean
    public AuthenticatedContextualBulkSynchronizer<User> departmentedEdookitDataSynchronizer() {
        return new LoadingAndSavingAuthenticatedContextualBulkSynchronizer(edookitUserLoader(), foreignSystemUserSaver, new NoopForeignSystemUserFilter());
    }

    /**
     * Builds EdookitUserLoader from the per-department user settings, the search and lookup
     * services, the Edookit fetcher and a user matcher.
     */
    @Bean
    public ForeignSystemUserLoader edookitUserLoader() {

        // Arguments are positional. Swapping the two String category providers would still compile
        // but would assign the wrong categories. ExternalIdSyncedUsersEqualFunction receives
        // User::getSyncId as its key.
        return new EdookitUserLoader(
                settingLoader.getDepartmentedProvider(EdookitSettingKeys.EDOOKIT_STUDENT_READER_CATEGORY).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(EdookitSettingKeys.EDOOKIT_TEACHER_READER_CATEGORY).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(EdookitSettingKeys.EDOOKIT_EMAIL_GENERATOR_ENABLED),
                settingLoader.getDepartmentedProvider(EdookitSettingKeys.EDOOKIT_EMAIL_DOMAIN).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(EdookitSettingKeys.EDOOKIT_CTX_PREFIX),
                userSearchLoader,
                readerCategoryLoader,
                departmentAccessor,
                new EdookitExternalUserLoader(dynamicDepartmentedEdookitClient()),
                new ExternalIdSyncedUsersEqualFunction<>(User::getSyncId)
        );
    }

    /**
     * Client whose URL, username and password come from per-department settings wrapped with
     * throwingWhenNull.
     */
    @Bean
    public DynamicDepartmentedEdookitClient dynamicDepartmentedEdookitClient() {
        return new DynamicDepartmentedEdookitClient(
                settingLoader.getDepartmentedProvider(EdookitSettingKeys.EDOOKIT_API_URL).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(EdookitSettingKeys.EDOOKIT_API_USER).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(EdookitSettingKeys.EDOOKIT_API_PASSWORD).throwingWhenNull(),
                userAgentAddingInterceptor,
                objectMapper
        );
    }

    /**
     * Runs after ApplicationReadyEvent is published, so every bean above exists before the
     * registration.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // edookitSystemSynchronizer() returns the same singleton bean here, registered under
        // ForeignSystemsKeys.EDOOKIT_SYNCHRONIZATION_MAP_KEY.
        foreignSystemSynchronizerRegistry.register(ForeignSystemsKeys.EDOOKIT_SYNCHRONIZATION_MAP_KEY, edookitSystemSynchronizer());
    }
}
