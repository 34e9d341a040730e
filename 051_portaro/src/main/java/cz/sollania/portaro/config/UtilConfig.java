/*
 * Spring configuration that builds the utility and administration REST controllers, a dispatcher
 * for named service commands, the permission rules for those tools, and a phone number validator.
 * Lombok generates a constructor over the final fields, so every collaborator is injected once and
 * shared by the bean methods below. utilApiController gets its command runner by calling
 * commandRunner(); in a proxied @Configuration class that call returns the container's singleton
 * rather than a second dispatcher. Permission rules are added only when ApplicationReadyEvent
 * fires, and some rules read earlier entries back from the registry, so the order of the add calls
 * matters.
 */
package cz.sollania.portaro.config;

import com.zaxxer.hikari.pool.HikariPool;

import cz.sollania.portaro.databasebackup.DatabaseBackupService;
import cz.sollania.portaro.databasebackup.DatabaseBackupServiceFactory;
import cz.sollania.portaro.appserver.AppserverAuthorizerByKey;
import cz.sollania.portaro.appserver.AuthorizedAppserverService;
import cz.sollania.portaro.appserver.BasicAppserverService;
import cz.sollania.portaro.appserver.mapping.BasicMappingAppserverService;
import cz.sollania.portaro.appserver.properties.AppserverPropertiesLoader;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.GuavaTimedDynamicCache;
import cz.sollania.portaro.commons.cache.StaticCacheFullImpl;
import cz.sollania.portaro.commons.concurrent.ExecutorServiceHelper;
import cz.sollania.portaro.commons.contextual.ContextualConsumer;
import cz.sollania.portaro.commons.io.DownloadFileStreamReader;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.config.database.ClearDynamicDataCaller;
import cz.sollania.portaro.core.application.PortaroVersion;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.AccessNumberSequenceItemLoaderDelegating;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.SecuredFileDataStreamer;
import cz.sollania.portaro.record.file.cover.CoverDownloader;
import cz.sollania.portaro.record.file.cover.CoverSearchManager;
import cz.sollania.portaro.record.file.cover.CoversTransferService;
import cz.sollania.portaro.record.file.cover.SpringDbCoversToSearchLoader;
import cz.sollania.portaro.record.file.cover.UnfoundCoverDeleter;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreator;
import cz.sollania.portaro.file.importer.FileImportService;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;
import cz.sollania.portaro.licence.Licence;
import cz.sollania.portaro.logging.ClientSessionRepository;
import cz.sollania.portaro.logging.SimpleLogger;
import cz.sollania.portaro.record.detail.AppserverRecordDetailLoader;
import cz.sollania.portaro.record.detail.appservermarc.MarcXmlToDetailConverterImpl;
import cz.sollania.portaro.record.document.RecordDelegatingDocumentLoader;
import cz.sollania.portaro.record.search.AppserverSearchEngine;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.PageSearchLoaderSearch;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.shutdown.ApplicationRestarter;
import cz.sollania.portaro.sql.generator.Query;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import cz.sollania.portaro.user.sec.PermissionRegistrySecurityManager;
import cz.sollania.portaro.view.web.SecurityManagerApiController;
import cz.sollania.portaro.view.web.rest.CacheApiController;
import cz.sollania.portaro.view.web.rest.LogApiController;
import cz.sollania.portaro.view.web.rest.ServerInfoApiController;
import cz.sollania.portaro.view.web.rest.UtilApiController;
import cz.sollania.portaro.web.GenericController;
import cz.sollania.portaro.web.exception.CompositeWebClientRequestExceptionResponseLogger;

import java.time.Duration;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.ConversionService;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.method.support.InvocableHandlerMethod;

import static cz.sollania.portaro.user.sec.SecurityActions.*;

@Configuration
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class UtilConfig {

    @NonNull CacheService cacheService;
    @NonNull PermissionRegistry permissionRegistry;
    @NonNull PermissionFactory permissionFactory;
    @NonNull CoverSearchManager coverSearchManager;
    @NonNull UnfoundCoverDeleter unfoundCoverDeleter;
    @NonNull CoversTransferService coversTransferService;
    @NonNull ParentableDirectoryCreator parentableDirectoryCreator;
    @NonNull DirectoryLoader directoryLoader;
    @NonNull Saver<IdentifiedFileSaveCommand, IdentifiedFile> loadedIdentifiedFileSaver;
    @NonNull
    PageSearchLoader<MapBackedParams, IdentifiedFile, RangePaging> fileSearchLoader;
    @NonNull ApplicationRestarter applicationRestarter;
    @NonNull ConversionService conversionService;
    @NonNull
    ByIdLoadable<FileAccessType, Integer> fileAccessTypeLoader;
    @NonNull ClientSessionRepository clientSessionRepository;
    /**
     * Kept apart from databaseProperties further down: this instance goes only to the
     * clear-dynamic-data command, while the other goes only to the server info controller.
     */
    @NonNull DatabaseProperties dbUpdateDatabaseProperties;
    @NonNull Provider<ZoneId> databaseColumnsTimeZoneProvider;
    @NonNull Provider<User> suUserProvider;
    @NonNull
    ExecutorService executorService;
    /**
     * Passed to ServerInfoApiController as given and not read anywhere else in this class.
     */
    @NonNull Date startTime;
    @NonNull AppserverPropertiesLoader appserverPropertiesLoader;
    @NonNull PortaroVersion portaroVersion;
    @NonNull Supplier<@NonNull Licence> licenceProvider;
    @NonNull DatabaseProperties databaseProperties;
    @NonNull DatabaseBackupService dbBackupService;
    @NonNull DatabaseBackupServiceFactory backupServiceFactory;
    
    @Bean
    public UtilApiController utilApiController() {
        // The argument order must match the UtilApiController constructor, and several arguments
        // are plain services whose positions can't be checked by type alone.
        return new UtilApiController(
            coverSearchManager,
            unfoundCoverDeleter,
            coversTransferService,
            new FileImportService(
                parentableDirectoryCreator,
                directoryLoader,
                loadedIdentifiedFileSaver,
                fileSearchLoader,
                () -> fileAccessTypeLoader.getById(FileAccessType.PERMIT_ID)
            ),
            applicationRestarter,
            clientSessionRepository,
            commandRunner(),
            dbBackupService,
            backupServiceFactory
        );
    }

    @Bean
    public CacheApiController cacheApiController() {
        return new CacheApiController(cacheService);
    }
    
    @Bean
    public ServerInfoApiController serverInfoApiController() {
        // Startup time, version, licence supplier and database properties are handed over as they
        // are; the licence is passed as a Supplier, so the controller can read the current licence
        // on each call.
        return new ServerInfoApiController(
            startTime,
            appserverPropertiesLoader,
            coverSearchManager,
            portaroVersion,
            licenceProvider,
            databaseProperties
        );
    }
    
    @Bean
    public LogApiController logApiController() {
        // Each entry names one logger, either through a class literal or through a string; the
        // strings cover packages and classes that this file doesn't reference as types. List.of
        // makes the list fixed and would fail on a null element.
        return new LogApiController(List.of(
            new SimpleLogger(BasicAppserverService.class),
            new SimpleLogger(AuthorizedAppserverService.class),
            new SimpleLogger(BasicMappingAppserverService.class),
            new SimpleLogger(AppserverAuthorizerByKey.class),
            new SimpleLogger(Query.class),
            new SimpleLogger("cz.sollania.portaro.commons.localization.HierarchyTraversingTranslator"),
            new SimpleLogger(CacheService.class),
            new SimpleLogger(StaticCacheFullImpl.class),
            new SimpleLogger(GuavaTimedDynamicCache.class),
            new SimpleLogger(HikariPool.class),
            new SimpleLogger(RestTemplate.class),
            new SimpleLogger(CompositeWebClientRequestExceptionResponseLogger.class),
            new SimpleLogger(GenericController.class),
            new SimpleLogger("cz.sollania.portaro.web.log.ResponseTimeLoggingFilter"),
            new SimpleLogger("cz.sollania.portaro.web.log.RequestStartLoggingFilter"),
            new SimpleLogger(PermissionRegistrySecurityManager.class),
            new SimpleLogger(RecordDelegatingDocumentLoader.class),
            new SimpleLogger(AppserverRecordDetailLoader.class),
            new SimpleLogger(MarcXmlToDetailConverterImpl.class),
            new SimpleLogger(AccessNumberSequenceItemLoaderDelegating.class),
            new SimpleLogger(SecuredFileDataStreamer.class),
            new SimpleLogger(CoverDownloader.class),
            new SimpleLogger(SpringDbCoversToSearchLoader.class),
            new SimpleLogger(DownloadFileStreamReader.class),
            new SimpleLogger("cz.sollania.portaro.commons.crypto.KeyStoreAccessor"),
            new SimpleLogger(ReaderRole.class),
            new SimpleLogger("cz.sollania.portaro.user.edit.UserEditationRequestApplier"),
            new SimpleLogger("cz.sollania.portaro.auth.credreg.DefaultCredentialsRegistrationService"),
            new SimpleLogger("cz.sollania.portaro.auth.GenericAuthenticationFilter"),
            new SimpleLogger("cz.sollania.portaro.auth.process.AuthorizationHeaderTokenFinder"),
            new SimpleLogger(AppserverSearchEngine.class),
            new SimpleLogger(PageSearchLoaderSearch.class),
            new SimpleLogger(AbstractStandardSearch.class),
            new SimpleLogger("cz.sollania.portaro.auth.licence.SerialAndUserValidationCodeCheckingUserLicenceChecker"),
            new SimpleLogger(Licence.class),
            new SimpleLogger("cz.sollania.portaro.ncip"),
            new SimpleLogger("cz.sollania.portaro.oai.provider"),
            new SimpleLogger("cz.sollania.portaro.user.auth"),
            new SimpleLogger("org.springframework.web"),
            new SimpleLogger(InvocableHandlerMethod.class),
            new SimpleLogger("org.springframework.web.client"),
            new SimpleLogger("org.springframework.security"),
            new SimpleLogger("org.apache.http"),
            new SimpleLogger("org.openid4java"),
            new SimpleLogger("org.jasig"),
            new SimpleLogger("org.springframework.ldap"),
            new SimpleLogger("cz.sollania.portaro.frontend"),
            new SimpleLogger("cz.sollania.portaro.ext.bakalari.BakalariClient"),
            new SimpleLogger("cz.sollania.portaro.ext.edookit.EdookitClient"),
            new SimpleLogger("cz.sollania.portaro.ext.edupage.EdupageClient"),
            new SimpleLogger("cz.sollania.portaro.ext.report.server.ReportServerClient"),
            new SimpleLogger("cz.sollania.portaro.ext.unis.UnisClient"),
            new SimpleLogger("cz.sollania.portaro.user.payment.provider.csobgw.CsobGwClient")
        ));
    }
    
    @Bean
    public SecurityManagerApiController securityManagerApiController() {
        return new SecurityManagerApiController(conversionService, permissionRegistry);
    }
    
    @Bean
    public ContextualConsumer<String, Department> commandRunner() {
        // This handler ignores both the command and the department and only waits on the shared
        // executor.
        ContextualConsumer<String, Department> terminateRunningTasksCaller = (command, department) -> {
            // awaitCompletion is given a 15-second limit, so a call to terminate-running-tasks is
            // bounded by that wait on the executor.
            new ExecutorServiceHelper(executorService).awaitCompletion(Duration.ofSeconds(15));
        };
        // This handler gets its own ExecutorServiceHelper, which wraps the same shared executor as
        // the one above.
        ContextualConsumer<String, Department> clearDynamicDataCaller = new ClearDynamicDataCaller(
            new ExecutorServiceHelper(executorService),
            suUserProvider,
            dbUpdateDatabaseProperties,
            databaseColumnsTimeZoneProvider
        );
        // Map.of builds a fixed map and would throw at bean creation on a duplicate key, so each
        // command name can appear only once. Keys are matched exactly, so "Clear-Dynamic-Data"
        // would not be found.
        Map<String, ContextualConsumer<String, Department>> commands = Map.of(
            "terminate-running-tasks", terminateRunningTasksCaller,
            "clear-dynamic-data", clearDynamicDataCaller
        );
        // The returned lambda closes over the commands map, which is built once when this bean is
        // created.
        return (command, department) -> {
            // An unknown name is rejected before any handler runs. For example, "restart" is not a
            // key, so an ItemNotFoundException for "service command" is thrown and nothing touches
            // the executor.
            if (!commands.containsKey(command))
                throw new ItemNotFoundException("service command", command);
            // For "clear-dynamic-data" this calls ClearDynamicDataCaller.acceptOn with the same
            // command string and department that came in.
            commands.get(command).acceptOn(command, department);
        };
    }

    /**
     * Runs only after Spring publishes ApplicationReadyEvent, so none of these actions has a rule
     * in the registry before then.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // Running service commands takes the ROLE_ADMIN role together with the current, evided,
        // authentic and active checks that the factory method name groups.
        permissionRegistry.add(
            SERVICE_COMMAND_RUN,
            permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_ADMIN")
        );
            
        permissionRegistry.add(
            UTIL_SHOW,
            permissionFactory.adminOrLibrarianWithServicePrivilegesOnEditableDep()
        );

        permissionRegistry.add(
            SETTINGS_EDIT,
            permissionFactory.adminOrLibrarianWithServicePrivilegesOnEditableDep()
        );
        // Either resolver passed to PermissionResolver.or is enough. A user who fails the
        // admin-or-librarian rule can still edit localizations when editAction(4640) grants them.
        permissionRegistry.add(
            LOCALIZATION_EDIT,
            PermissionResolver.or(
                permissionFactory.adminOrLibrarianWithServicePrivilegesOnEditableDep(), 
                permissionFactory.editAction(4640)
            )
        );
        permissionRegistry.add(
            DESIGN_EDIT,
            permissionFactory.adminOrLibrarianWithServicePrivilegesOnEditableDep()
        );
        // File management needs any one of the two roles. This is broader than the
        // department-bound rule used for design editing just above.
        permissionRegistry.add(
            FILES_MANAGE,
            permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_LIBRARIAN", "ROLE_ADMIN")
        );
        // Reads DESIGN_EDIT and FILES_MANAGE back from the registry, so it must stay after both of
        // those add calls. If it moved above them, the get calls would run before either entry
        // exists.
        permissionRegistry.add(
            MEDIA_VIEWER_EDIT,
            PermissionResolver.or(
                permissionRegistry.get(DESIGN_EDIT),
                permissionRegistry.get(FILES_MANAGE)
            )
        );
        // Uses the same any-of-two-roles rule as FILES_MANAGE, built as a separate resolver
        // instead of being read back from the registry.
        permissionRegistry.add(
            ACTIVE_CLIENT_SESSIONS_SHOW, 
            permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_LIBRARIAN", "ROLE_ADMIN")
        );
        permissionRegistry.add(
            FACETS_EDIT,
            permissionFactory.adminOrLibrarianWithServicePrivilegesOnEditableDep()
        );
        permissionRegistry.add(
            FACET_EDIT,
            permissionFactory.adminOrLibrarianWithServicePrivilegesOnEditableDep()
        );
        // The three facet-type actions share the department-bound admin-or-librarian rule, and
        // each call gets its own resolver from the factory.
        permissionRegistry.add(FACET_TYPE_CREATE, permissionFactory.adminOrLibrarianWithServicePrivilegesOnEditableDep());
        permissionRegistry.add(FACET_TYPE_EDIT, permissionFactory.adminOrLibrarianWithServicePrivilegesOnEditableDep());
        permissionRegistry.add(FACET_TYPE_EDIT_ANY, permissionFactory.adminOrLibrarianWithServicePrivilegesOnEditableDep());
        // Reading logs requires ROLE_ADMIN, matching the rule for running service commands.
        permissionRegistry.add(
            LOG_SHOW,
            permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_ADMIN")
        );
        permissionRegistry.add(
            SYSTEM_GC,
            permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_ADMIN")
        );
        // Restart accepts any of three roles, so ROLE_SERVICEMAN or ROLE_ACTUATOR alone is enough,
        // while SYSTEM_GC above still requires ROLE_ADMIN.
        permissionRegistry.add(
            SYSTEM_RESTART,
            permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_ADMIN", "ROLE_SERVICEMAN", "ROLE_ACTUATOR")
        );
    }

    /**
     * A single validator bound to PhoneNumberValidator.CZECH_REGION is exposed; numbers are
     * checked against that region.
     */
    @Bean
    public PhoneNumberValidator phoneNumberValidator() {
        return new PhoneNumberValidator(PhoneNumberValidator.CZECH_REGION);
    }

}
