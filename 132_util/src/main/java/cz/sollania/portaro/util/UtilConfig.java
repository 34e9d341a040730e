/*
 * Builds the beans behind the util section: the main util API controller, the cache, server-info
 * and security-manager controllers, the runners for named service commands, parametrized data
 * clearing, ad hoc SQL and old draft deletion, and it registers the permissions for these actions.
 * Each bean is made from the injected collaborators kept as fields, and several beans are also
 * wired into one another. UtilApiController gets commandRunner, parametrizedCommandRunner,
 * sqlRunner, applicationUpdater and oldRecordDraftsDeleter by calling their factory methods
 * directly. Permissions are added only once the application has fully started, through the
 * ApplicationReadyEvent listener.
 */
package cz.sollania.portaro.util;

import cz.sollania.portaro.appserver.config.AppserverConfigService;
import cz.sollania.portaro.appserver.config.AppserverCustomSettingsRefresher;
import cz.sollania.portaro.appserver.properties.AppserverPropertiesLoader;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.concurrent.ExecutorServiceHelper;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualConsumer;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.database.AdhocQueryer;
import cz.sollania.portaro.databasebackup.DatabaseBackupService;
import cz.sollania.portaro.databasebackup.DatabaseBackupServiceFactory;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.LoadedIdentifiedFileCreator;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreator;
import cz.sollania.portaro.file.importer.FileImportService;
import cz.sollania.portaro.file.security.FileSecurityActions;
import cz.sollania.portaro.licence.Licence;
import cz.sollania.portaro.licence.portaro.PortaroVersion;
import cz.sollania.portaro.record.deletion.RecordDeleter;
import cz.sollania.portaro.record.deletion.RecordHardDeleter;
import cz.sollania.portaro.record.file.cover.CoverSearchManager;
import cz.sollania.portaro.record.file.cover.CoversTransferService;
import cz.sollania.portaro.record.file.cover.UnfoundCoverDeleter;
import cz.sollania.portaro.record.util.RecordRefresher;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.shutdown.ApplicationRestarter;
import cz.sollania.portaro.sql.generator.DbSpecificsFactory;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SqlDataClearHelper;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.update.ApplicationUpdater;
import cz.sollania.portaro.update.DockerApplicationUpdater;
import cz.sollania.portaro.update.PlatformDispatchingApplicationUpdater;
import cz.sollania.portaro.update.WindowsApplicationUpdater;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.util.cache.CacheApiController;
import cz.sollania.portaro.util.database.ClearDataCaller;
import cz.sollania.portaro.util.database.DeleteOldRecordDraftsRunner;
import cz.sollania.portaro.util.database.SqlRunner;
import cz.sollania.portaro.util.database.commands.ClearDynamicData;
import cz.sollania.portaro.util.database.commands.ClearRecordData;
import cz.sollania.portaro.util.database.commands.DynamicParameters;
import cz.sollania.portaro.util.logging.ClientSessionRepository;
import cz.sollania.portaro.util.security.manager.SecurityManagerApiController;
import cz.sollania.portaro.util.server.info.ServerInfoApiController;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.ConversionService;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"cacheService", "permissionRegistry", "permissionFactory", "coverSearchManager", "unfoundCoverDeleter", "coversTransferService", "directoryLoader", "fileSearchLoader", "applicationRestarter", "conversionService", "clientSessionRepository", "dbUpdateDatabaseProperties", "databaseColumnsTimeZoneProvider", "suUserProvider", "executorService", "startTime", "appserverPropertiesLoader", "portaroVersion", "licenceProvider", "databaseProperties", "settingLoader", "appserverConfigService", "appserverCustomSettingsRefresher", "protectedUsernamesProvider", "defaultFileAccessTypeProvider", "defaultTransactionTemplateFactory", "nonDetailedRichRecordLoader", "recordDeleter", "recordHardDeleter", "authenticationHolder", "rootDepartmentProvider", "departmentLoader", "notAutoCommittingJdbcTemplate", "queryFactory", "dbBackupService", "backupServiceFactory", "parentableDirectoryCreator", "primaryCoverSavingLoadedIdentifiedFileCreator", "recordRefresher", "dbSpecificsFactory"})))
public class UtilConfig
{

    @NonNull
    private final CacheService cacheService;
    @NonNull
    private final PermissionRegistry permissionRegistry;
    @NonNull
    private final PermissionFactory permissionFactory;
    @NonNull
    private final CoverSearchManager coverSearchManager;
    @NonNull
    private final UnfoundCoverDeleter unfoundCoverDeleter;
    @NonNull
    private final CoversTransferService coversTransferService;
    @NonNull
    private final DirectoryLoader directoryLoader;
    @NonNull
    private final PageSearchLoader<MapBackedParams, IdentifiedFile, RangePaging> fileSearchLoader;
    @NonNull
    private final ApplicationRestarter applicationRestarter;
    @NonNull
    private final ConversionService conversionService;
    @NonNull
    private final ClientSessionRepository clientSessionRepository;
    // Database properties used for the data clearing and ad hoc SQL beans, kept apart from
    // databaseProperties, which only feeds server info.
    @NonNull
    private final DatabaseProperties dbUpdateDatabaseProperties;
    @NonNull
    private final Provider<@NonNull ZoneId> databaseColumnsTimeZoneProvider;
    @NonNull
    private final Provider<User> suUserProvider;
    // Shared executor; commandRunner waits on it and ClearDynamicData gets a helper wrapping it.
    @NonNull
    private final ExecutorService executorService;
    // Start time of the application, handed to server info unchanged.
    @NonNull
    private final Date startTime;
    @NonNull
    private final AppserverPropertiesLoader appserverPropertiesLoader;
    @NonNull
    private final PortaroVersion portaroVersion;
    @NonNull
    private final Supplier<@NonNull Licence> licenceProvider;
    @NonNull
    private final DatabaseProperties databaseProperties;
    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final AppserverConfigService appserverConfigService;
    @NonNull
    private final AppserverCustomSettingsRefresher appserverCustomSettingsRefresher;
    @NonNull
    private final Provider<@NonNull List<String>> protectedUsernamesProvider;
    @NonNull
    private final Provider<@NonNull FileAccessType> defaultFileAccessTypeProvider;
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    // Loads records by UUID for the old drafts runner; the record type is fully qualified to avoid
    // a clash with java.lang.Record.
    @NonNull
    private final AllByIdsLoadable<cz.sollania.portaro.record.Record, UUID> nonDetailedRichRecordLoader;
    @NonNull
    private final RecordDeleter recordDeleter;
    @NonNull
    private final RecordHardDeleter recordHardDeleter;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final Provider<@NonNull Department> rootDepartmentProvider;
    @NonNull
    private final AllValuesProvider<Department> departmentLoader;
    // Template that does not auto-commit, so ClearRecordData and DeleteOldRecordDraftsRunner
    // receive a transaction template alongside it to control commits.
    @NonNull
    private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final DatabaseBackupService dbBackupService;
    @NonNull
    private final DatabaseBackupServiceFactory backupServiceFactory;
    @NonNull
    private final ParentableDirectoryCreator parentableDirectoryCreator;
    @NonNull
    private final LoadedIdentifiedFileCreator primaryCoverSavingLoadedIdentifiedFileCreator;
    @NonNull
    private final RecordRefresher recordRefresher;
    @NonNull
    private final DbSpecificsFactory dbSpecificsFactory;

    // Spring's @Configuration proxying makes the calls to other @Bean methods below return the
    // container's singletons instead of new objects.
    @Bean
    public UtilApiController utilApiController()
    {
        // FileImportService is created inline here and is not a bean of its own; it gets a fresh
        // transaction template from the default factory.
        return new UtilApiController(
                coverSearchManager,
                unfoundCoverDeleter,
                coversTransferService,
                new FileImportService(
                        directoryLoader,
                        fileSearchLoader,
                        defaultFileAccessTypeProvider,
                        defaultTransactionTemplateFactory.get(),
                        parentableDirectoryCreator,
                        primaryCoverSavingLoadedIdentifiedFileCreator
                ),
                applicationRestarter,
                clientSessionRepository,
                commandRunner(),
                parametrizedCommandRunner(),
                sqlRunner(),
                applicationUpdater(),
                oldRecordDraftsDeleter(),
                dbBackupService,
                backupServiceFactory,
                recordRefresher
        );
    }

    @Bean
    public CacheApiController cacheApiController()
    {
        return new CacheApiController(cacheService);
    }

    @Bean
    public ServerInfoApiController serverInfoApiController() {
        // The server URL map from settings is read once when this bean is created and passed as a
        // snapshot, so later setting changes reach the controller only if the map itself reflects
        // them.
        return new ServerInfoApiController(
                startTime,
                appserverPropertiesLoader,
                coverSearchManager,
                portaroVersion,
                licenceProvider,
                databaseProperties,
                settingLoader.getContextToValueMap(CoreSettingKeys.SERVER_URL)
        );
    }

    @Bean
    public SecurityManagerApiController securityManagerApiController() {
        return new SecurityManagerApiController(conversionService, permissionRegistry);
    }

    // Dispatches a service command by its exact name to a registered handler, with the department
    // as context.
    @Bean
    public ContextualConsumer<String, Department> commandRunner() {
        // waits up to 15 seconds for the tasks running in the shared executor to finish
        ContextualConsumer<String, Department> terminateRunningTasksCaller = (in, ctx) -> {
            new ExecutorServiceHelper(executorService).awaitCompletion(Duration.ofSeconds(15));
        };

        // Map.of gives an immutable map, so commands can only be added here in the code; it
        // currently holds one entry.
        Map<String, ContextualConsumer<String, Department>> commands = Map.of(
                "terminate-running-tasks", terminateRunningTasksCaller
        );

        // For example "terminate-running-tasks" waits on the executor for up to 15 seconds, while
        // "foo" or a differently cased name throws ItemNotFoundException before anything runs.
        return (command, ctx) -> {
            if (!commands.containsKey(command)) {
                throw new ItemNotFoundException("service command", command);
            }

            // The command name itself is passed as the handler's input.
            commands.get(command).acceptOn(command, ctx);
        };
    }

    // ClearDataCaller gets the two clearing beans; calls go through the container, so these are
    // the same instances exposed as beans.
    @Bean
    public ContextualConsumer<DynamicParameters, Department> parametrizedCommandRunner() {
        return new ClearDataCaller(clearDynamicData(), clearRecordData());
    }

    // Clears dynamic data using an executor helper, the superuser provider and an ad hoc queryer
    // over the dedicated update database properties.
    @Bean
    public ClearDynamicData clearDynamicData() {
        return new ClearDynamicData(
                new ExecutorServiceHelper(executorService),
                suUserProvider,
                AdhocQueryer.createAlwaysEnabled(
                        databaseColumnsTimeZoneProvider,
                        ContextIgnoringContextualProvider.of(dbUpdateDatabaseProperties),
                        dbSpecificsFactory
                ),
                dbUpdateDatabaseProperties,
                appserverConfigService,
                appserverCustomSettingsRefresher,
                protectedUsernamesProvider.get(),
                sqlDataClearHelper(),
                cacheService
        );
    }

    // Clears record data through the non auto-committing template, a transaction template and the
    // hard deleter.
    @Bean
    public ClearRecordData clearRecordData() {
        return new ClearRecordData(
                notAutoCommittingJdbcTemplate,
                defaultTransactionTemplateFactory.get(),
                recordHardDeleter
        );
    }

    // Given an Instant, deletes record drafts judged old relative to it, using both soft and hard
    // deleters, the current authentication and the department providers.
    @Bean
    public Consumer<@NonNull Instant> oldRecordDraftsDeleter() {
        return new DeleteOldRecordDraftsRunner(
                notAutoCommittingJdbcTemplate,
                queryFactory,
                defaultTransactionTemplateFactory.get(),
                nonDetailedRichRecordLoader,
                recordDeleter,
                recordHardDeleter,
                authenticationHolder,
                rootDepartmentProvider,
                departmentLoader
        );
    }

    // Shares the update database properties with ClearDynamicData, which receives this helper as a
    // bean.
    @Bean
    public SqlDataClearHelper sqlDataClearHelper() {
        return new SqlDataClearHelper(dbUpdateDatabaseProperties, dbSpecificsFactory);
    }

    // Runs an SQL string in a department context and returns a result of unspecified type.
    @Bean
    public ContextualFunction<String, Department, ?> sqlRunner() {
        return new SqlRunner(
                AdhocQueryer.createAlwaysEnabled(
                        databaseColumnsTimeZoneProvider,
                        ContextIgnoringContextualProvider.of(dbUpdateDatabaseProperties),
                        dbSpecificsFactory
                )
        );
    }

    // Chooses between the Docker and Windows updaters by platform; the Windows one can restart the
    // application through the restarter.
    public ApplicationUpdater applicationUpdater() {
        return new PlatformDispatchingApplicationUpdater(
                new DockerApplicationUpdater(),
                new WindowsApplicationUpdater(applicationRestarter)
        );
    }

    // Runs after the context is fully ready, so every permission below becomes available only once
    // startup has finished.
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // Running service commands and SQL queries, showing logs, triggering GC and copying data
        // all require the current user to hold ROLE_ADMIN.
        permissionRegistry.add(
                SecurityActions.SERVICE_COMMAND_RUN,
                permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_ADMIN")
        );
        permissionRegistry.add(
                SecurityActions.SERVICE_SQL_QUERY_RUN,
                permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_ADMIN")
        );
        // Showing util, editing design and the facet type actions share the
        // admin-or-edit-with-service-privileges rule.
        permissionRegistry.add(
                SecurityActions.UTIL_SHOW,
                permissionFactory.adminOrEditWithServicePrivileges()
        );
        // Localization editing is allowed either by the shared service rule or by the edit action
        // numbered 4640, whichever grants first.
        permissionRegistry.add(
                SecurityActions.LOCALIZATION_EDIT,
                PermissionResolver.or(
                        permissionFactory.adminOrEditWithServicePrivileges(),
                        permissionFactory.editAction(4640)
                )
        );
        permissionRegistry.add(
                SecurityActions.DESIGN_EDIT,
                permissionFactory.adminOrEditWithServicePrivileges()
        );
        // Media viewer editing is granted to anyone passing either the design edit rule registered
        // just above or the file management rule, both fetched through getLazy.
        permissionRegistry.add(
                SecurityActions.MEDIA_VIEWER_EDIT,
                PermissionResolver.or(
                        permissionRegistry.getLazy(SecurityActions.DESIGN_EDIT),
                        permissionRegistry.getLazy(FileSecurityActions.FILES_MANAGE)
                )
        );
        // Active client sessions only need the plain edit permission, which is looser than the
        // other util actions.
        permissionRegistry.add(
                SecurityActions.ACTIVE_CLIENT_SESSIONS_SHOW,
                permissionFactory.edit()
        );
        permissionRegistry.add(
                SecurityActions.FACET_TYPE_EDIT_ANY,
                permissionFactory.adminOrEditWithServicePrivileges()
        );
        permissionRegistry.add(
                SecurityActions.FACET_TYPE_EDIT,
                permissionFactory.adminOrEditWithServicePrivileges()
        );
        permissionRegistry.add(
                SecurityActions.FACET_TYPE_CREATE,
                permissionFactory.adminOrEditWithServicePrivileges()
        );
        permissionRegistry.add(
                SecurityActions.LOG_SHOW,
                permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_ADMIN")
        );
        permissionRegistry.add(
                SecurityActions.SYSTEM_GC,
                permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_ADMIN")
        );
        // Restart and update accept any one of the three listed roles, unlike the ROLE_ADMIN-only
        // actions, which use the all-roles check.
        permissionRegistry.add(
                SecurityActions.SYSTEM_RESTART,
                permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles(
                        "ROLE_ADMIN",
                        "ROLE_SERVICEMAN",
                        "ROLE_ACTUATOR"
                )
        );
        permissionRegistry.add(
                SecurityActions.SYSTEM_UPDATE,
                permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles(
                        "ROLE_ADMIN",
                        "ROLE_SERVICEMAN",
                        "ROLE_ACTUATOR"
                )
        );
        permissionRegistry.add(
                SecurityActions.DATA_COPY,
                permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_ADMIN")
        );
    }

}
