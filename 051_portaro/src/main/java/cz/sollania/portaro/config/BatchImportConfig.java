/*
 * Wires the batch import feature as Spring beans: a controller delegates to an importer, which
 * keeps the last used import path in a setting and hands the actual work to a processor. The path
 * is read with settingLoader on the root department and written back through a transactional
 * custom-setting saver under the same BATCH_IMPORT_LAST_PATH key, so the provider and the saver
 * address one setting. Both importer and processor get side-thread authentication isolators built
 * from the same authentication holder, user provider and executor. All dependencies come through
 * the Lombok-generated constructor, which rejects null for every @NonNull field.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.batchimport.BatchImportController;
import cz.sollania.portaro.batchimport.BatchImporter;
import cz.sollania.portaro.batchimport.BatchProcessor;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalSaver;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.database.AdhocQueryer;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.LoadedIdentifiedFileCreator;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreator;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingEntity;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.DelegatingValueCustomSettingSaver;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.DbSpecificsFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.User;

import java.time.ZoneId;
import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static cz.sollania.portaro.batchimport.BatchImportSettingKeys.BATCH_IMPORT_LAST_PATH;

@Configuration
@RequiredArgsConstructor
public class BatchImportConfig {

    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final Saver<CustomSetting<String>, CustomSettingEntity> customSettingSaver;
    @NonNull
    private final Provider<@NonNull Integer> rootDepartmentIdProvider;
    @NonNull
    private final CustomSettingLoader customSettingLoader;
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull
    private final LoadedIdentifiedFileCreator loadedIdentifiedFileCreator;
    @NonNull
    private final Provider<@NonNull Integer> portaroUserIdProvider;
    @NonNull
    private final Provider<@NonNull User> portaroUserProvider;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final ExecutorService executorService;
    @NonNull
    private final Provider<@NonNull Department> rootDepartmentProvider;
    @NonNull
    private final Provider<@NonNull FileAccessType> defaultFileAccessTypeProvider;
    @NonNull
    private final ParentableDirectoryCreator parentableDirectoryCreator;
    @NonNull
    private final Eventer eventer;
    @NonNull
    private final Provider<@NonNull ZoneId> databaseColumnsTimeZoneProvider;
    @NonNull
    private final DatabaseProperties dbUpdateDatabaseProperties;
    @NonNull
    private final DbSpecificsFactory dbSpecificsFactory;

    @Bean
    public BatchImportController batchImportController() {
        // Calling batchImporter() here goes through the Spring configuration proxy, so the
        // controller receives the singleton importer bean rather than a second instance.
        return new BatchImportController(batchImporter());
    }

    @Bean
    public BatchImporter batchImporter() {
        // rootDepartmentProvider.get() is evaluated once when this bean is created, so the
        // importer keeps that Department value; the isolator is built here and is not a bean, so
        // it is a separate instance from the one given to the processor.
        return new BatchImporter(
                batchImportLastPathProvider(),
                batchImportLastPathSettingSaver(),
                batchProcessor(),
                eventer,
                rootDepartmentProvider.get(),
                new SideThreadAuthenticationIsolator(authenticationHolder, portaroUserProvider, executorService)
        );
    }

    @Bean
    public BatchProcessor batchProcessor() {
        // The processor receives the root department and default file access type as values
        // resolved at bean creation, while the user id stays a provider queried later. The ad-hoc
        // queryer is built from the column time zone provider, the update database properties
        // wrapped as a contextual provider, and the DB specifics factory.
        return new BatchProcessor(
                loadedIdentifiedFileCreator,
                parentableDirectoryCreator,
                portaroUserIdProvider,
                new SideThreadAuthenticationIsolator(authenticationHolder, portaroUserProvider, executorService),
                rootDepartmentProvider.get(),
                defaultFileAccessTypeProvider.get(),
                AdhocQueryer.createAlwaysEnabled(
                        databaseColumnsTimeZoneProvider,
                        ContextIgnoringContextualProvider.of(dbUpdateDatabaseProperties),
                        dbSpecificsFactory
                )
        );
    }

    @Bean
    public Saver<String, String> batchImportLastPathSettingSaver() {
        // Saves go to the BATCH_IMPORT_LAST_PATH custom setting for the department id from
        // rootDepartmentIdProvider, with customSettingLoader passed along; the TransactionalSaver
        // runs each save inside a transaction from a template fetched once here, at bean creation.
        return new TransactionalSaver<>(
                new DelegatingValueCustomSettingSaver(
                        customSettingSaver,
                        BATCH_IMPORT_LAST_PATH,
                        rootDepartmentIdProvider,
                        customSettingLoader
                ),
                defaultTransactionTemplateFactory.get()
        );
    }

    @Bean
    public Provider<@NullableNotBlank String> batchImportLastPathProvider() {
        // Reads the same key on the root department; per @NullableNotBlank the path may be null
        // when nothing is stored, but a present value is not blank.
        return settingLoader.getOnRootProvider(BATCH_IMPORT_LAST_PATH);
    }

}
