/*
 * Wires the SOL user synchronization as Spring beans and registers it for bulk runs once the
 * application is ready. The chain starts at dynamicDepartmentedSolClient, which fetches raw
 * persons. NormalizedSolUserLoader and SolUserLoader turn them into users matched against existing
 * ones, and LoadingAndSavingDepartmentedForeignSystemSynchronizer pairs that loader with
 * foreignSystemUserSaver. Two outer wrappers enclose it. Because the class is a @Configuration,
 * calls from one @Bean method to another return the shared bean instead of building a second one.
 */
package cz.sollania.portaro.ext.sol;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.ext.sol.datatypes.NormalizedSolUser;
import cz.sollania.portaro.ext.synchronizer.AlreadyRunningCheckingForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.BulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.DepartmentedDelegatingAndAuthIsolatingForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.DepartmentedForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemSynchronizerRegistry;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserSaver;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemsKeys;
import cz.sollania.portaro.ext.synchronizer.LoadingAndSavingDepartmentedForeignSystemSynchronizer;
import cz.sollania.portaro.ext.synchronizer.filters.NoopForeignSystemUserFilter;
import cz.sollania.portaro.ext.synchronizer.matcher.ConditionalDispatchingSyncedUsersEqualFunction;
import cz.sollania.portaro.ext.synchronizer.matcher.ExternalIdSyncedUsersEqualFunction;
import cz.sollania.portaro.ext.synchronizer.matcher.FirstNameAndLastNameSyncedUsersEqualFunction;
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

@Configuration
@RequiredArgsConstructor
public class SolSynchronizationConfig {

    /**
     * settingLoader supplies every per-department value below; most are wrapped with
     * throwingWhenNull, the name-sync switch is not.
     */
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
    @NonNull
    private final Provider<@NonNull Department> rootDepartmentProvider;
    /**
     * Handed to the departmented wrapper in solSystemSynchronizer.
     */
    @NonNull
    private final ExecutorService executorService;

    @NonNull
    private final PhoneNumberValidator phoneNumberValidator;

    /**
     * xmlMapper and userAgentAddingInterceptor are only passed through to
     * DynamicDepartmentedSolClient, which uses them for every SOAP request.
     */
    @NonNull
    private final ObjectMapper xmlMapper;
    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;

    @NonNull
    private final ForeignSystemSynchronizerRegistry<LabeledIdentified<?>> foreignSystemSynchronizerRegistry;

    @Bean
    public ForeignSystemSynchronizer<User> solSystemSynchronizer() {
        // Wrappers are nested outside in: the already-running check goes around the departmented
        // delegator. The delegator receives the SOL_ENABLED provider matched against true, the
        // authentication holder, the portaro user, the root department and the executor.
        return new AlreadyRunningCheckingForeignSystemSynchronizer(
                new DepartmentedDelegatingAndAuthIsolatingForeignSystemSynchronizer(
                        departmentedSolDataSynchronizer(),
                        settingLoader.getStaticValueMatchingContextsProvider(SolSettingKeys.SOL_ENABLED, true),
                        authenticationHolder,
                        portaroUserProvider,
                        rootDepartmentProvider,
                        executorService
                )
        );
    }

    @Bean
    public DepartmentedForeignSystemSynchronizer<User> departmentedSolDataSynchronizer() {
        // No filtering is applied between loading and saving; NoopForeignSystemUserFilter is
        // passed in that slot.
        return new LoadingAndSavingDepartmentedForeignSystemSynchronizer(
                solUserLoader(),
                foreignSystemUserSaver,
                new NoopForeignSystemUserFilter()
        );
    }

    @Bean
    public ForeignSystemUserLoader solUserLoader() {
        // Reader-category providers are wrapped with throwingWhenNull; the name-sync provider is
        // passed as is, and it is read here and again by the name matcher below.
        return new SolUserLoader(
                settingLoader.getDepartmentedProvider(SolSettingKeys.SOL_STUDENT_READER_CATEGORY).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(SolSettingKeys.SOL_TEACHER_READER_CATEGORY).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(SolSettingKeys.SOL_NAME_SYNCHRONIZATION_ENABLED),
                userSearchLoader,
                readerCategoryLoader,
                departmentAccessor,
                new NormalizedSolUserLoader(dynamicDepartmentedSolClient()),
                new MatchSyncedUsersComparatorFunction<>(List.of(
                            new ExternalIdSyncedUsersEqualFunction<>(Person::getSolId),

                            ConditionalDispatchingSyncedUsersEqualFunction.ofFirstOnly(
                                    settingLoader.getDepartmentedProvider(SolSettingKeys.SOL_NAME_SYNCHRONIZATION_ENABLED),
                                    new FirstNameAndLastNameSyncedUsersEqualFunction<>(
                                            NormalizedSolUser::getFirstName, NormalizedSolUser::getLastName
                                    )
                            )
                        )
                    ),
                phoneNumberValidator
        );
    }

    /**
     * All three providers are wrapped with throwingWhenNull, and the client resolves them on each
     * getSolPersons call.
     */
    @Bean
    public DynamicDepartmentedSolClient dynamicDepartmentedSolClient() {
        return new DynamicDepartmentedSolClient(
                settingLoader.getDepartmentedProvider(SolSettingKeys.SOL_API_URL).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(SolSettingKeys.SOL_API_USER).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(SolSettingKeys.SOL_API_PASSWORD).throwingWhenNull(),
                userAgentAddingInterceptor,
                xmlMapper);
    }


    /**
     * Runs on ApplicationReadyEvent, after all beans are built, and registers a method reference
     * to synchronizeAll of the shared solSystemSynchronizer bean under
     * SOL_SYNCHRONIZATION_MAP_KEY.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // The cast tells the compiler which functional interface the method reference targets.
        foreignSystemSynchronizerRegistry.register(ForeignSystemsKeys.SOL_SYNCHRONIZATION_MAP_KEY, (BulkSynchronizer<User>) solSystemSynchronizer()::synchronizeAll);
    }

}
