/*
 * Builds the UNOB user synchronization as a chain of Spring beans and registers its top object
 * with the synchronizer registry when the application is ready. Control runs from the outer
 * synchronizer into a delegating wrapper, which is given a context provider built from the enabled
 * setting. From there it passes to an event-saving wrapper and then to a synchronizer that loads
 * users through UnobUserLoader and stores them through the shared saver. The loader queries each
 * department's endpoint through DynamicDepartmentedUnobClient and matches fetched users to stored
 * ones by their UNOB id.
 */
package cz.sollania.portaro.ext.unob;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.ext.synchronizer.AlreadyRunningCheckingForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.DepartmentedDelegatingAndAuthIsolatingForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.DepartmentedForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.EventSavingDepartmentedForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemSynchronizerRegistry;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserSaver;
import cz.sollania.portaro.ext.synchronizer.LoadingAndSavingDepartmentedForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.filters.NoopForeignSystemUserFilter;
import cz.sollania.portaro.ext.synchronizer.matcher.ExternalIdSyncedUsersEqualFunction;
import cz.sollania.portaro.ext.synchronizer.matcher.MatchSyncedUsersComparatorFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import feign.RequestInterceptor;

import java.util.List;
import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

import static cz.sollania.portaro.ext.synchronizer.ForeignSystemsKeys.UNOB_SYNCHRONIZATION_MAP_KEY;
import static cz.sollania.portaro.ext.unob.UnobSettingKeys.UNOB_API_KEY;
import static cz.sollania.portaro.ext.unob.UnobSettingKeys.UNOB_API_PASSWORD;
import static cz.sollania.portaro.ext.unob.UnobSettingKeys.UNOB_API_URL;
import static cz.sollania.portaro.ext.unob.UnobSettingKeys.UNOB_API_USER;
import static cz.sollania.portaro.ext.unob.UnobSettingKeys.UNOB_ENABLED;
import static cz.sollania.portaro.setting.CoreSettingKeys.DEFAULT_LOCALE;

@Configuration
@RequiredArgsConstructor
public class UnobSynchronizationConfig {

    /**
     * Collaborators handed on to the synchronizer chain, the loader and the client built below.
     */
    private @NonNull final SettingLoader settingLoader;
    private @NonNull final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    private @NonNull final ForeignSystemUserSaver foreignSystemUserSaver;
    private @NonNull final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    private @NonNull final DepartmentAccessor departmentAccessor;
    private @NonNull final ObjectMapper objectMapper;
    private @NonNull final RequestInterceptor userAgentAddingInterceptor;
    private @NonNull final AuthenticationHolder authenticationHolder;
    private @NonNull final Provider<@NonNull User> portaroUserProvider;
    private @NonNull final Provider<@NonNull Department> rootDepartmentProvider;
    private @NonNull final ExecutorService executorService;
    private @NonNull final ForeignSystemSynchronizerRegistry<LabeledIdentified<?>> foreignSystemSynchronizerRegistry;
    private @NonNull final Eventer eventer;

    @Bean
    public ForeignSystemSynchronizer<User> unobSystemSynchronizer() {
        // Two wrappers around the departmented synchronizer. The delegating one receives a context
        // provider built from the enabled setting and the value true, along with the
        // authentication holder, the user and root department providers, and the executor.
        return new AlreadyRunningCheckingForeignSystemSynchronizer(
                new DepartmentedDelegatingAndAuthIsolatingForeignSystemSynchronizer(
                        departmentedUnobDataSynchronizer(),
                        settingLoader.getStaticValueMatchingContextsProvider(UNOB_ENABLED, true),
                        authenticationHolder,
                        portaroUserProvider,
                        rootDepartmentProvider,
                        executorService
                )
        );
    }

    @Bean
    public DepartmentedForeignSystemSynchronizer<User> departmentedUnobDataSynchronizer() {
        // Only the event-saving wrapper is returned, so the inner loader-and-saver synchronizer is
        // reachable only through it. Its events carry the label unob-sync-update.
        final DepartmentedForeignSystemSynchronizer<User> bean = new LoadingAndSavingDepartmentedForeignSystemSynchronizer(
                unobUserLoader(),
                foreignSystemUserSaver,
                new NoopForeignSystemUserFilter()
        );
        return new EventSavingDepartmentedForeignSystemSynchronizer(bean, eventer, "unob-sync-update");
    }

    @Bean
    public ForeignSystemUserLoader unobUserLoader() {
        // Fetched users are compared with stored users by a matcher holding a single function,
        // which compares Person::getUnobId values. The default locale is taken from the root
        // department's setting.
        return new UnobUserLoader(
                userSearchLoader,
                readerCategoryLoader,
                departmentAccessor,
                dynamicDepartmentedUnobClient(),
                new MatchSyncedUsersComparatorFunction(List.of(
                        new ExternalIdSyncedUsersEqualFunction(Person::getUnobId)
                )),
                settingLoader.getOnRootProvider(DEFAULT_LOCALE),
                eventer,
                authenticationHolder
        );
    }

    @Bean
    public DynamicDepartmentedUnobClient dynamicDepartmentedUnobClient() {
        // Each setting is read per department and wrapped with throwingWhenNull. A department
        // without a URL, username, password or key therefore fails when its client is built,
        // instead of passing null into the Feign builder.
        return new DynamicDepartmentedUnobClient(
                settingLoader.getDepartmentedProvider(UNOB_API_URL).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(UNOB_API_USER).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(UNOB_API_PASSWORD).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(UNOB_API_KEY).throwingWhenNull(),
                userAgentAddingInterceptor,
                objectMapper
        );
    }

    /**
     * Runs when the application is ready and registers the same singleton synchronizer under
     * UNOB_SYNCHRONIZATION_MAP_KEY, so the registry never holds a second copy.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        foreignSystemSynchronizerRegistry.register(UNOB_SYNCHRONIZATION_MAP_KEY, unobSystemSynchronizer());
    }
}
