/*
 * Wires the UNOB user synchronization out of shared synchronizer parts and registers it once the
 * application is ready. Control runs from the registered bulk synchronizer through a
 * department-browsing layer, which picks departments by the UNOB enabled setting. It then passes
 * into an authentication-isolated per-department run and a loading-and-saving synchronizer wrapped
 * to save an event. Loading goes through UnobUserLoader, which uses a client whose URL, username,
 * password and key are looked up per department from settings. Users are matched to existing ones
 * by their sync id alone.
 */
package cz.sollania.portaro.ext.unob;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.ext.synchronizer.AlreadyRunningCheckingBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.AuthIsolatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.AuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.BulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.DepartmentsBrowsingBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.EventSavingAuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemSynchronizerRegistry;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserSaver;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemsKeys;
import cz.sollania.portaro.ext.synchronizer.LoadingAndSavingAuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.filters.NoopForeignSystemUserFilter;
import cz.sollania.portaro.ext.synchronizer.matcher.ExternalIdSyncedUsersEqualFunction;
import cz.sollania.portaro.ext.synchronizer.matcher.MatchSyncedUsersComparatorFunction;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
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

/**
 * Lombok builds the constructor from the final fields in declaration order, so the names listed in
 * ConstructorProperties must keep that same order. Adding, removing or reordering a field needs
 * the same change in this list.
 */
@Configuration
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"settingLoader", "readerCategoryLoader",
        "foreignSystemUserSaver", "nonCachedUserSearchLoader", "departmentAccessor", "objectMapper",
        "userAgentAddingInterceptor", "authenticationHolder", "portaroUserProvider", "executorService",
        "foreignSystemSynchronizerRegistry", "eventer", "phoneNumberValidator"})))
public class UnobSynchronizationConfig {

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
    private final ObjectMapper objectMapper;

    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @NonNull
    private final Provider<@NonNull User> portaroUserProvider;

    @NonNull
    private final ExecutorService executorService;

    @NonNull
    private final ForeignSystemSynchronizerRegistry<LabeledIdentified<?>> foreignSystemSynchronizerRegistry;

    @NonNull
    private final Eventer eventer;

    @NonNull
    private final PhoneNumberValidator phoneNumberValidator;

    // Builds the outermost synchronizer in three layers. The department-level synchronizer is
    // wrapped for authentication isolation with the executor, then browsed over the contexts
    // picked by the enabled setting, and finally guarded by the already-running check that is
    // returned.
    @Bean
    public BulkSynchronizer<User> unobSystemSynchronizer() {
        ContextualBulkSynchronizer<User, Department> isolated = new AuthIsolatedContextualBulkSynchronizer<>(
                departmentedUnobDataSynchronizer(),
                authenticationHolder,
                portaroUserProvider,
                executorService
        );
        // Contexts are chosen by matching the UNOB_ENABLED setting against true, so departments
        // where it is false fall outside the match.
        BulkSynchronizer<User> delegate = new DepartmentsBrowsingBulkSynchronizer<>(
                settingLoader.getStaticValueMatchingContextsProvider(UnobSettingKeys.UNOB_ENABLED, true),
                isolated
        );
        return new AlreadyRunningCheckingBulkSynchronizer<>(delegate);
    }

    @Bean
    public AuthenticatedContextualBulkSynchronizer<User> departmentedUnobDataSynchronizer() {
        AuthenticatedContextualBulkSynchronizer<User> bean = new LoadingAndSavingAuthenticatedContextualBulkSynchronizer(
                unobUserLoader(),
                foreignSystemUserSaver,
                new NoopForeignSystemUserFilter()
        );
        // Callers of this bean method get the event-saving wrapper, tagged with the event name
        // unob-sync-update, not the bare loading-and-saving synchronizer.
        return new EventSavingAuthenticatedContextualBulkSynchronizer<>(bean, eventer, "unob-sync-update");
    }

    @Bean
    public ForeignSystemUserLoader unobUserLoader() {
        // Loaded users are matched against existing ones by a single comparator,
        // ExternalIdSyncedUsersEqualFunction on User::getSyncId. Further matching functions would
        // go into this list.
        return new UnobUserLoader(
                nonCachedUserSearchLoader,
                readerCategoryLoader,
                departmentAccessor,
                dynamicDepartmentedUnobClient(),
                new MatchSyncedUsersComparatorFunction<>(
                        List.of(
                                new ExternalIdSyncedUsersEqualFunction<>(User::getSyncId)
                        )
                ),
                eventer,
                authenticationHolder,
                phoneNumberValidator
        );
    }

    @Bean
    public DynamicDepartmentedUnobClient dynamicDepartmentedUnobClient() {
        // All four connection values are resolved per department from the integ.unob section, and
        // each is wrapped with throwingWhenNull rather than handed on as a plain nullable
        // provider.
        return new DynamicDepartmentedUnobClient(
                settingLoader.getDepartmentedProvider(UnobSettingKeys.UNOB_API_URL).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(UnobSettingKeys.UNOB_API_USER).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(UnobSettingKeys.UNOB_API_PASSWORD).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(UnobSettingKeys.UNOB_API_KEY).throwingWhenNull(),
                userAgentAddingInterceptor,
                objectMapper
        );
    }

    // Registration waits for ApplicationReadyEvent, so the registry gets the synchronizer only
    // after the context has fully started.
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // Because this is a @Configuration class, Spring intercepts this call to
        // unobSystemSynchronizer() and returns the existing singleton. The instance registered
        // under UNOB_SYNCHRONIZATION_MAP_KEY is therefore the same bean that others inject.
        foreignSystemSynchronizerRegistry.register(
                ForeignSystemsKeys.UNOB_SYNCHRONIZATION_MAP_KEY,
                unobSystemSynchronizer()
        );
    }
}
