/*
 * Builds the Bakalari user synchronization as Spring beans and registers it with the foreign
 * system registry once the application is ready. A run passes through nested wrappers from the
 * outside in. First comes AlreadyRunningCheckingBulkSynchronizer, then a department browser
 * limited to contexts where the enabled setting is true. Next is an auth-isolated stage running on
 * the shared executor, and last a loading-and-saving stage. That last stage takes users from
 * BakalariUserLoader, which queries Bakalari through DynamicDepartmentedBakalariClient, and hands
 * them to the injected user saver. Connection and mapping values reach the loader and client as
 * per-department setting providers, not as fixed values.
 */
package cz.sollania.portaro.ext.bakalari;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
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

import java.beans.ConstructorProperties;
import java.util.concurrent.ExecutorService;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

@Configuration
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"settingLoader", "readerCategoryLoader", "foreignSystemUserSaver", "nonCachedUserSearchLoader", "departmentAccessor", "authenticationHolder", "portaroUserProvider", "executorService", "objectMapper", "userAgentAddingInterceptor", "foreignSystemSynchronizerRegistry", "phoneNumberValidator"}))
public class BakalariSynchronizationConfig {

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

    @NonNull
    private final PhoneNumberValidator phoneNumberValidator;

    @Bean
    public BulkSynchronizer<User> bakalariSystemSynchronizer(){
        // The enabled flag is matched against the value true, so only the contexts whose setting
        // is true are handed down to the auth-isolated stage and from there to the departmented
        // synchronizer.
        return new AlreadyRunningCheckingBulkSynchronizer(new DepartmentsBrowsingBulkSynchronizer(settingLoader.getStaticValueMatchingContextsProvider(BakalariSettingKeys.BAKALARI_ENABLED, true), new AuthIsolatedContextualBulkSynchronizer(departmentedBakalariDataSynchronizer(), authenticationHolder, portaroUserProvider, executorService)));
    }

    @Bean
    public AuthenticatedContextualBulkSynchronizer<User> departmentedBakalariDataSynchronizer(){
        // Users come from the bakalariUserLoader bean and go to the injected saver, with
        // NoopForeignSystemUserFilter given in the filter slot between them.
        return new LoadingAndSavingAuthenticatedContextualBulkSynchronizer(bakalariUserLoader(), foreignSystemUserSaver, new NoopForeignSystemUserFilter());
    }

    @Bean
    public ForeignSystemUserLoader bakalariUserLoader() {
        // Because @Configuration classes are proxied, calling dynamicDepartmentedBakalariClient()
        // here returns the container's singleton, so the loader shares the client bean instead of
        // building its own. The three string settings are wrapped in throwingWhenNull, while the
        // full-name flag provider is passed as it is.
        return new BakalariUserLoader(
                settingLoader.getDepartmentedProvider(BakalariSettingKeys.BAKALARI_CTX_PREFIX).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(BakalariSettingKeys.BAKALARI_STUDENT_READER_CATEGORY).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(BakalariSettingKeys.BAKALARI_TEACHER_READER_CATEGORY).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(BakalariSettingKeys.BAKALARI_SYNC_BY_FULLNAME_ENABLED),
                nonCachedUserSearchLoader,
                readerCategoryLoader,
                departmentAccessor,
                dynamicDepartmentedBakalariClient(),
                phoneNumberValidator
        );
    }

    @Bean
    public DynamicDepartmentedBakalariClient dynamicDepartmentedBakalariClient() {
        // The API URL, user name and password arrive as per-department providers, so each
        // department's own settings supply the address and credentials the client uses.
        return new DynamicDepartmentedBakalariClient(
                settingLoader.getDepartmentedProvider(BakalariSettingKeys.BAKALARI_API_URL).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(BakalariSettingKeys.BAKALARI_API_USER).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(BakalariSettingKeys.BAKALARI_API_PASSWORD).throwingWhenNull(),
                userAgentAddingInterceptor,
                objectMapper
        );
    }

    // Runs only after the application context has fully started, so the registry receives the
    // synchronizer once all beans exist.
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // Through the @Configuration proxy this call returns the singleton bean Spring already
        // created, not a second synchronizer chain.
        foreignSystemSynchronizerRegistry.register(ForeignSystemsKeys.BAKALARI_SYNCHRONIZATION_MAP_KEY, bakalariSystemSynchronizer());
    }
}
