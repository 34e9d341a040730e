/*
 * Wires the scheduled LDAP user synchronization and registers it with the foreign-system
 * synchronizer registry once the application is ready. A sync run passes through nested wrappers:
 * a guard against concurrent runs, a browse over the departments where SYNC_LDAP_ENABLED matches
 * true, execution under an isolated authentication on the shared executor, then loading LDAP
 * users, saving them and recording an event. Users are read by the normalized loader, which
 * queries the directory per department, and are matched to existing users by sync id. Because this
 * is a @Configuration class, calls between its @Bean methods return the container's singletons,
 * not new objects.
 */
package cz.sollania.portaro.ext.ldap;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.contextual.AndBooleanContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.config.SettingKeys;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.ext.synchronizer.AlreadyRunningCheckingBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.AuthIsolatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.AuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.BulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.DepartmentsBrowsingBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.EventSavingAuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemSynchronizerRegistry;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserSaver;
import cz.sollania.portaro.ext.synchronizer.LoadingAndSavingAuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.filters.NoopForeignSystemUserFilter;
import cz.sollania.portaro.ext.synchronizer.matcher.ExternalIdSyncedUsersEqualFunction;
import cz.sollania.portaro.ext.synchronizer.matcher.MatchSyncedUsersComparatorFunction;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.editor.LibrarianGroup;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.concurrent.ExecutorService;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.EventListener;

import static cz.sollania.portaro.ext.ldap.LdapSettingKeys.*;
import static cz.sollania.portaro.ext.synchronizer.ForeignSystemsKeys.LDAP_SYNCHRONIZATION_MAP_KEY;

@Configuration
@Import(LdapIntegrationConfig.class)
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({
        "settingLoader",
        "foreignSystemSynchronizerRegistry",
        "authenticationHolder",
        "portaroUserProvider",
        "executorService",
        "foreignSystemUserSaver",
        "eventer",
        "userSearchLoader",
        "contextHierarchyLoader",
        "phoneNumberValidator",
        "ldapTemplateFactory",
        "ldapIntegrationEnabled",
        "librarianGroupLoader"
}))
public class LdapConfig {

    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final ForeignSystemSynchronizerRegistry<LabeledIdentified<?>> foreignSystemSynchronizerRegistry;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    // Given to the auth-isolated synchronizer, which runs each department's sync under its own
    // authentication.
    @NonNull
    private final Provider<@NonNull User> portaroUserProvider;
    // Shared executor that the auth-isolated synchronizer runs department work on.
    @NonNull
    private final ExecutorService executorService;
    @NonNull
    private final ForeignSystemUserSaver foreignSystemUserSaver;
    @NonNull
    private final Eventer eventer;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull
    private final HierarchyLoader<Department> contextHierarchyLoader;
    @NonNull
    private final PhoneNumberValidator phoneNumberValidator;
    @NonNull
    private final LdapTemplateFactory ldapTemplateFactory;
    // Integration switch combined with the sync setting in ldapSyncEnabled; it is not consulted by
    // the synchronizer chain itself.
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> ldapIntegrationEnabled;
    @NonNull
    private final Codebook<LibrarianGroup, Integer> librarianGroupLoader;

    // Top-level synchronizer registered under the LDAP key; its wrappers run outermost first, so
    // the running check comes before any department is visited.
    @Bean
    public BulkSynchronizer<User> ldapSystemSynchronizer() {
        return new AlreadyRunningCheckingBulkSynchronizer(
                new DepartmentsBrowsingBulkSynchronizer(
                        settingLoader.getStaticValueMatchingContextsProvider(SYNC_LDAP_ENABLED, true),
                        new AuthIsolatedContextualBulkSynchronizer(
                                departmentedLdapDataSynchronizer(),
                                authenticationHolder,
                                portaroUserProvider,
                                executorService
                        )
                )
        );
    }

    // Per-department step that loads users from LDAP and saves them; the no-op filter lets every
    // loaded user through to the saver.
    @Bean
    public AuthenticatedContextualBulkSynchronizer<User> departmentedLdapDataSynchronizer() {
        var bean = new LoadingAndSavingAuthenticatedContextualBulkSynchronizer(
                ldapUserLoader(),
                foreignSystemUserSaver,
                new NoopForeignSystemUserFilter()
        );
        // Wraps the load-and-save step so the update is recorded through the eventer under the
        // event name "ldap-sync-update".
        return new EventSavingAuthenticatedContextualBulkSynchronizer(bean, eventer, "ldap-sync-update");
    }

    // Joins directory data with stored users: normalized LDAP users come from the directory and
    // stored ones from the user search loader.
    @Bean
    public LdapUserLoader ldapUserLoader() {
        return new LdapUserLoader(
                ldapNormalizedUserLoader(),
                userSearchLoader,
                new MatchSyncedUsersComparatorFunction<>(List.of(
                        new ExternalIdSyncedUsersEqualFunction<>(User::getSyncId)
                )),
                contextHierarchyLoader,
                phoneNumberValidator,
                authenticationHolder,
                eventer,
                settingLoader.getDepartmentedProvider(SettingKeys.DEFAULT_EDITOR_ACCOUNT_GROUP).andThenFastReturningNull(librarianGroupLoader::getById)
        );
    }

    @Bean
    public LdapNormalizedUserLoader ldapNormalizedUserLoader() {
        // Each setting is wrapped with throwingWhenNull, matching the loader's non-null String
        // providers; these five values are read per department on every load.
        return new LdapNormalizedUserLoader(
                settingLoader.getDepartmentedProvider(LDAP_READER_GROUP_NAME).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(LDAP_LIBRARIAN_GROUP_NAME).throwingWhenNull(),
                ldapTemplateFactory,
                settingLoader.getDepartmentedProvider(LDAP_SYNC_BASE_DNS).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(LDAP_SYNC_GROUP_SEARCH_BASE).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(LDAP_SYNC_ID_ATTRIBUTE).throwingWhenNull()
        );
    }

    // Yields true for a department only when both the sync setting and the integration flag are
    // true there.
    @Bean
    public ContextualProvider<Department, @NonNull Boolean> ldapSyncEnabled() {
        return AndBooleanContextualProvider.of(
                settingLoader.getDepartmentedProvider(SYNC_LDAP_ENABLED),
                ldapIntegrationEnabled
        );
    }

    // Registration waits for ApplicationReadyEvent, so the registry only receives the synchronizer
    // after the context has fully started.
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        foreignSystemSynchronizerRegistry.register(LDAP_SYNCHRONIZATION_MAP_KEY, ldapSystemSynchronizer());
    }
}
