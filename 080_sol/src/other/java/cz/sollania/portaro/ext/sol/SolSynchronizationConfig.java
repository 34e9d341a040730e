/*
 * Spring configuration that builds the SOL user synchronizer and registers it once the application
 * is ready. Control passes through nested wrappers. The outermost is named for a check on an
 * already running sync. Inside it, a department browser gets the contexts whose SOL_ENABLED value
 * matches true, and an auth-isolated layer runs each department's work with the authentication
 * holder, the Portaro user provider and the executor. The innermost synchronizer loads users
 * through SolUserLoader and hands them to ForeignSystemUserSaver with a no-op filter.
 * SolUserLoader gets normalized users from a SOL client whose URL and credentials come from
 * department settings.
 */
package cz.sollania.portaro.ext.sol;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sol.datatypes.NormalizedSolUser;
import cz.sollania.portaro.ext.synchronizer.AlreadyRunningCheckingBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.AuthIsolatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.AuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.BulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.DepartmentsBrowsingBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemSynchronizerRegistry;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserSaver;
import cz.sollania.portaro.ext.synchronizer.LoadingAndSavingAuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.filters.NoopForeignSystemUserFilter;
import cz.sollania.portaro.ext.synchronizer.matcher.ConditionalDispatchingSyncedUsersEqualFunction;
import cz.sollania.portaro.ext.synchronizer.matcher.ExternalIdSyncedUsersEqualFunction;
import cz.sollania.portaro.ext.synchronizer.matcher.FirstNameAndLastNameSyncedUsersEqualFunction;
import cz.sollania.portaro.ext.synchronizer.matcher.MatchSyncedUsersComparatorFunction;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import feign.RequestInterceptor;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

import static cz.sollania.portaro.ext.sol.SolSettingKeys.SOL_API_PASSWORD;
import static cz.sollania.portaro.ext.sol.SolSettingKeys.SOL_API_URL;
import static cz.sollania.portaro.ext.sol.SolSettingKeys.SOL_API_USER;
import static cz.sollania.portaro.ext.sol.SolSettingKeys.SOL_ENABLED;
import static cz.sollania.portaro.ext.sol.SolSettingKeys.SOL_NAME_SYNCHRONIZATION_ENABLED;
import static cz.sollania.portaro.ext.sol.SolSettingKeys.SOL_STUDENT_READER_CATEGORY;
import static cz.sollania.portaro.ext.sol.SolSettingKeys.SOL_TEACHER_READER_CATEGORY;
import static cz.sollania.portaro.ext.synchronizer.ForeignSystemsKeys.SOL_SYNCHRONIZATION_MAP_KEY;

@Configuration
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"settingLoader", "readerCategoryLoader", "foreignSystemUserSaver", "nonCachedUserSearchLoader", "departmentAccessor", "authenticationHolder", "portaroUserProvider", "executorService", "xmlMapper", "userAgentAddingInterceptor", "foreignSystemSynchronizerRegistry", "phoneNumberValidator"}))
public class SolSynchronizationConfig {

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
    private final ObjectMapper xmlMapper;
    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;
    @NonNull
    private final ForeignSystemSynchronizerRegistry<LabeledIdentified<?>> foreignSystemSynchronizerRegistry;
    @NonNull
    private final PhoneNumberValidator phoneNumberValidator;

    @Bean
    public BulkSynchronizer<User> solSystemSynchronizer() {
        // The call to departmentedSolDataSynchronizer() goes through Spring's @Configuration
        // proxy, so the wrapper gets the singleton bean rather than a second instance.
        return new AlreadyRunningCheckingBulkSynchronizer(
                new DepartmentsBrowsingBulkSynchronizer(
                        settingLoader.getStaticValueMatchingContextsProvider(SOL_ENABLED, true),
                        new AuthIsolatedContextualBulkSynchronizer(
                                departmentedSolDataSynchronizer(),
                                authenticationHolder,
                                portaroUserProvider,
                                executorService
                        )
                )
        );
    }

    @Bean
    public AuthenticatedContextualBulkSynchronizer<User> departmentedSolDataSynchronizer() {
        // Loader, saver and filter are combined here. The NoopForeignSystemUserFilter is the only
        // filtering step this configuration adds between loading and saving.
        return new LoadingAndSavingAuthenticatedContextualBulkSynchronizer(
                solUserLoader(),
                foreignSystemUserSaver,
                new NoopForeignSystemUserFilter()
        );
    }

    @Bean
    public ForeignSystemUserLoader solUserLoader() {
        // Both reader-category providers are made throwingWhenNull, so a department with no
        // student or teacher category set makes the provider throw instead of returning null. The
        // name-sync setting is read twice: once for the loader itself and once for the matcher
        // below.
        return new SolUserLoader(
                settingLoader.getDepartmentedProvider(SOL_STUDENT_READER_CATEGORY).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(SOL_TEACHER_READER_CATEGORY).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(SOL_NAME_SYNCHRONIZATION_ENABLED),
                nonCachedUserSearchLoader,
                readerCategoryLoader,
                departmentAccessor,
                new NormalizedSolUserLoader(
                        dynamicDepartmentedSolClient()
                ),
                new MatchSyncedUsersComparatorFunction(List.of(
                        new ExternalIdSyncedUsersEqualFunction<>(
                                Person::getSolId
                        ),
                        ConditionalDispatchingSyncedUsersEqualFunction.ofFirstOnly(
                                settingLoader.getDepartmentedProvider(SOL_NAME_SYNCHRONIZATION_ENABLED),
                                new FirstNameAndLastNameSyncedUsersEqualFunction<>(
                                        NormalizedSolUser::getFirstName,
                                        NormalizedSolUser::getLastName
                                )
                        )
                )),
                phoneNumberValidator
        );
    }

    @Bean
    public DynamicDepartmentedSolClient dynamicDepartmentedSolClient() {
        // URL, username and password are resolved per department, and each provider is made
        // throwingWhenNull, so a missing value makes the provider throw instead of giving the
        // client null. The shared RequestInterceptor and ObjectMapper are passed through
        // unchanged.
        return new DynamicDepartmentedSolClient(
                settingLoader.getDepartmentedProvider(SOL_API_URL).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(SOL_API_USER).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(SOL_API_PASSWORD).throwingWhenNull(),
                userAgentAddingInterceptor,
                xmlMapper
        );
    }

    // Runs on ApplicationReadyEvent, after the context has started. Until then, the registry has
    // no synchronizer under SOL_SYNCHRONIZATION_MAP_KEY. The call to solSystemSynchronizer()
    // returns the proxied singleton bean, so the registry holds the same instance the context
    // manages.
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        foreignSystemSynchronizerRegistry
                .register(SOL_SYNCHRONIZATION_MAP_KEY, solSystemSynchronizer());
    }

}
