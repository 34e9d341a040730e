/*
 * Wires the UNIS user synchronization into the foreign-system synchronizer framework as Spring
 * beans. One UnisUserLoader, backed by a client whose connection settings are resolved per
 * department, feeds two paths: a bulk path over departments whose UNIS_ENABLED setting is true,
 * and a single-user path behind a departmented delegating synchronizer. Both paths load users
 * through that loader and persist them with the shared ForeignSystemUserSaver, but they filter the
 * loaded users differently. Nothing is added to the shared registries and composites until the
 * application reports it is ready.
 */
package cz.sollania.portaro.ext.unis;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.config.ConverterRegisterer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.EventEntityLoader;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.ext.synchronizer.AlreadyRunningCheckingBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.AuthIsolatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.AuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.BulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.DepartmentsBrowsingBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.EventSavingAuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemSynchronizerRegistry;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserSaver;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemsKeys;
import cz.sollania.portaro.ext.synchronizer.LoadingAndSavingAuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.filters.AutomaticVsbForeignSystemUserFilter;
import cz.sollania.portaro.ext.synchronizer.filters.NoopForeignSystemUserFilter;
import cz.sollania.portaro.ext.synchronizer.filters.VsbReaderCategoryChecker;
import cz.sollania.portaro.ext.synchronizer.single.CompositeForeignSystemSingleUserLoader;
import cz.sollania.portaro.ext.synchronizer.single.CompositeForeignSystemUserSynchronizer;
import cz.sollania.portaro.ext.synchronizer.single.DepartmentedDelegatingForeignSystemUserSynchronizer;
import cz.sollania.portaro.ext.synchronizer.single.DepartmentedForeignSystemUserSynchronizer;
import cz.sollania.portaro.ext.synchronizer.single.ForeignSystemUserSynchronizer;
import cz.sollania.portaro.ext.synchronizer.single.LoadingAndSavingDepartmentedForeignSystemUserSynchronizer;
import cz.sollania.portaro.ext.unis.datatypes.unis.UnisRelationDefinition;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import feign.RequestInterceptor;

import java.util.concurrent.ExecutorService;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

import static cz.sollania.portaro.ext.unis.UnisSettingKeys.UNIS_API_PASSWORD;
import static cz.sollania.portaro.ext.unis.UnisSettingKeys.UNIS_API_URL;
import static cz.sollania.portaro.ext.unis.UnisSettingKeys.UNIS_API_USER;
import static cz.sollania.portaro.ext.unis.UnisSettingKeys.UNIS_ENABLED;

@Configuration
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class UnisSynchronizationConfig {

    @NonNull SettingLoader settingLoader;
    @NonNull ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    @NonNull ForeignSystemUserSaver foreignSystemUserSaver;
    @NonNull ParameterizedSearchLoader<MapBackedParams, User> nonCachedUserSearchLoader;
    @NonNull HierarchyLoader<Department> departmentAccessor;
    @NonNull ObjectMapper xmlMapper;
    @NonNull RequestInterceptor userAgentAddingInterceptor;
    @NonNull Eventer eventer;
    @NonNull EventEntityLoader eventEntityLoader;
    @NonNull AllValuesProvider<String> userNetIdLoader;

    @NonNull AuthenticationHolder authenticationHolder;
    @NonNull Provider<@NonNull User> portaroUserProvider;
    @NonNull ExecutorService executorService;
    @NonNull ConverterRegisterer converterRegisterer;
    @NonNull ForeignSystemSynchronizerRegistry<LabeledIdentified<?>> foreignSystemSynchronizerRegistry;
    @NonNull CompositeForeignSystemUserSynchronizer<User> foreignUserSystemSynchronizer;
    @NonNull CompositeForeignSystemSingleUserLoader foreignSystemSingleUserLoader;

    @NonNull PhoneNumberValidator phoneNumberValidator;

    /**
     * Outermost first, the bulk synchronizer is a chain of wrappers: the already-running check,
     * then the department walk limited to contexts whose UNIS_ENABLED value equals true, then the
     * auth-isolated wrapper. The auth-isolated wrapper is given the authentication holder, the
     * Portaro user provider and the executor, and wraps the event-saving departmented
     * synchronizer.
     */
    @Bean
    public BulkSynchronizer<User> unisSystemSynchronizer() {
        return new AlreadyRunningCheckingBulkSynchronizer(new DepartmentsBrowsingBulkSynchronizer(
                settingLoader.getStaticValueMatchingContextsProvider(UNIS_ENABLED, true),
                new AuthIsolatedContextualBulkSynchronizer(
                        unisDepartmentedSynchronizer(),
                        authenticationHolder,
                        portaroUserProvider,
                        executorService
                )
        ));
    }

    @Bean
    public ForeignSystemUserSynchronizer<User> unisSystemUserSynchronizer() {
        // The single-user counterpart receives the same UNIS_ENABLED-matching context provider,
        // but wraps only the departmented user synchronizer, with no running check or auth
        // isolation around it.
        return new DepartmentedDelegatingForeignSystemUserSynchronizer(
                unisDepartmentedUserSynchronizer(),
                settingLoader.getStaticValueMatchingContextsProvider(UNIS_ENABLED, true)
        );
    }

    @Bean
    public AuthenticatedContextualBulkSynchronizer<User> unisDepartmentedSynchronizer() {
        // The bulk path passes loaded users through AutomaticVsbForeignSystemUserFilter, which is
        // built from the uncached user search and a VsbReaderCategoryChecker. The single-user path
        // below uses NoopForeignSystemUserFilter instead, so the two paths may hand different
        // users to the saver.
        AuthenticatedContextualBulkSynchronizer<User> bean = new LoadingAndSavingAuthenticatedContextualBulkSynchronizer(
                unisUserLoader(),
                foreignSystemUserSaver,
                new AutomaticVsbForeignSystemUserFilter(nonCachedUserSearchLoader, new VsbReaderCategoryChecker())
        );

        // The bean exposed to callers is the event-saving wrapper under the name unis-sync-update,
        // not the inner loading-and-saving synchronizer.
        return new EventSavingAuthenticatedContextualBulkSynchronizer(bean, eventer, "unis-sync-update");
    }

    @Bean
    public DepartmentedForeignSystemUserSynchronizer unisDepartmentedUserSynchronizer() {
        return new LoadingAndSavingDepartmentedForeignSystemUserSynchronizer(
                unisUserLoader(),
                foreignSystemUserSaver,
                new NoopForeignSystemUserFilter()
        );
    }

    @Bean
    public UnisUserLoader unisUserLoader() {
        // The loader gets the uncached user search, so lookups of existing users are not served
        // from a cache.
        return new UnisUserLoader(
                nonCachedUserSearchLoader,
                readerCategoryLoader,
                departmentAccessor,
                dynamicDepartmentedUnisClient(),
                eventer,
                authenticationHolder,
                userNetIdLoader,
                phoneNumberValidator
        );
    }

    @Bean
    public DynamicDepartmentedUnisClient dynamicDepartmentedUnisClient() {
        // The URL, username and password are resolved per department through providers wrapped
        // with throwingWhenNull, so a department lacking one of them yields an exception instead
        // of a null value. The time zone is fixed to CoreConstants.CZECH_TIME_ZONE_ID rather than
        // read from settings.
        return new DynamicDepartmentedUnisClient(
                settingLoader.getDepartmentedProvider(UNIS_API_URL).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(UNIS_API_USER).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(UNIS_API_PASSWORD).throwingWhenNull(),
                userAgentAddingInterceptor,
                xmlMapper,
                eventer,
                authenticationHolder,
                eventEntityLoader,
                StaticProvider.of(CoreConstants.CZECH_TIME_ZONE_ID)
        );
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // Registers a converter so that UnisRelationDefinition values can be resolved from integer
        // ids through its CODEBOOK.
        converterRegisterer.registerForIntegerId(UnisRelationDefinition.class, UnisRelationDefinition.CODEBOOK);

        // Calling the bean method here returns the proxied singleton, so the registry holds the
        // same instance the container exposes, under
        // ForeignSystemsKeys.UNIS_SYNCHRONIZATION_MAP_KEY.
        foreignSystemSynchronizerRegistry.register(ForeignSystemsKeys.UNIS_SYNCHRONIZATION_MAP_KEY, unisSystemSynchronizer());
        // Adding to the injected composites is the only route shown by which single-user
        // synchronization and single-user loading reach UNIS.
        foreignUserSystemSynchronizer.add(unisSystemUserSynchronizer());

        foreignSystemSingleUserLoader.add(unisUserLoader());
    }

}
