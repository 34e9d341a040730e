/*
 * Wires the ClickHouse export module as Spring beans: a queue processor that pushes changed
 * records, a JDBC template over a data source that follows the enablement setting, and the table
 * tools behind the REST controller. Because this is a @Configuration class, bean methods that call
 * each other share one singleton instance. The data source is rebuilt from root settings according
 * to the enablement flag. Once the application is ready, the permissions for the two security
 * actions are registered and the ClickHouse flag is added to the record-processing enablement
 * provider.
 */
package cz.sollania.portaro.ext.clickhouse;

import cz.sollania.portaro.commons.object.ConvertingCachingProvider;
import cz.sollania.portaro.commons.object.OrBooleanProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.databaseproperties.DataSourceFactory;
import cz.sollania.portaro.databaseproperties.DatabaseConnectionSettings;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.databaseproperties.DisabledDataSource;
import cz.sollania.portaro.databaseproperties.ParsedConnectionDefinition;
import cz.sollania.portaro.databaseproperties.ProviderDataSource;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.export.exportable.DispatchingRecordToExportableRegistrar;
import cz.sollania.portaro.scheduler.DatabaseQueue;
import cz.sollania.portaro.scheduler.Processor;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.batch.BySearchLoaderRangePagingChunkLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.time.ZoneId;
import java.util.UUID;

import javax.sql.DataSource;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import static cz.sollania.portaro.ext.clickhouse.ClickhouseAuthSecurityActions.CLICKHOUSE_TABLE_DEFINITION;
import static cz.sollania.portaro.ext.clickhouse.ClickhouseAuthSecurityActions.CLICKHOUSE_TABLE_SYNC;
import static lombok.AccessLevel.PRIVATE;

@Configuration
@AllArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
public class ClickhouseConfig {

    @NonNull
    Provider<@NonNull ZoneId> databaseColumnsTimeZoneProvider;
    @NonNull
    DatabaseQueue<RecordIdFondPair> recordDatabaseQueue;
    @NonNull
    ByIdLoadable<Record, UUID> recordLoader;
    @NonNull
    QueryFactory queryFactory;
    @NonNull
    ParameterizedSearchLoader<MapBackedParams, Record> detailedRecordSearchSqlLoader;
    @NonNull
    SecurityManager securityManager;
    @NonNull
    PermissionRegistry permissionRegistry;
    @NonNull
    PermissionFactory permissionFactory;
    @NonNull
    SettingLoader settingLoader;
    @NonNull
    OrBooleanProvider recordProcessingEnabledProvider;
    @NonNull
    DispatchingRecordToExportableRegistrar dispatchingRecordToExportableRegistrar;

    /**
     * Created eagerly so the processor is registered with the record queue at startup instead of
     * waiting for the first injection.
     */
    @Lazy(false)
    @Bean
    public Processor<RecordIdFondPair> clickhouseRecordChangeProcessor() {
        Processor<RecordIdFondPair> recordProcessor = new Processor<>(
                "record-processing",
                "clickhouse-processor",
                RecordIdFondPair.class,
                clickhouseRecordSynchronizer());
        // Registering the processor is what connects queued record changes to
        // clickhouseRecordSynchronizer.
        recordDatabaseQueue.registerProcessor(recordProcessor);
        return recordProcessor;
    }

    /**
     * The same synchronizer serves both single-record queue processing and the whole-table
     * synchronizer below.
     */
    @Bean
    public ClickhouseRecordSynchronizer clickhouseRecordSynchronizer() {
        return new ClickhouseRecordSynchronizer(
                clickHouseEnabledProvider(),
                recordLoader,
                dispatchingRecordToExportableRegistrar,
                exportableToClickHouseSQLConverter()
        );
    }

    /**
     * Despite its method name, this bean persists exportables through the ClickHouse JDBC template
     * using the shared query factory.
     */
    @Bean
    public ExportableToClickhousePersister exportableToClickHouseSQLConverter() {
        return new ExportableToClickhousePersister(clickHouseJdbcTemplate(), queryFactory);
    }

    /**
     * All ClickHouse statements go through this template, so whether they reach a real server or
     * the disabled stub depends only on clickHouseDataSource.
     */
    @Bean
    public NamedParameterJdbcTemplate clickHouseJdbcTemplate() {
        return new NamedParameterJdbcTemplate(clickHouseDataSource());
    }

    /**
     * Full synchronization pages through the detailed record search with a range-paging chunk
     * loader given the size 1_000, then reuses the single-record synchronizer and the table
     * cleaner.
     */
    @Bean
    public ClickhouseWholeTableSynchronizer clickhouseWholeTableSynchronizer() {
        return new ClickhouseWholeTableSynchronizer(
                dispatchingRecordToExportableRegistrar,
                new BySearchLoaderRangePagingChunkLoader(detailedRecordSearchSqlLoader, 1_000),
                clickhouseRecordSynchronizer(),
                clickhouseTableCleaner()
        );
    }

    @Bean
    public ClickhouseSqlDefinitionGenerator clickhouseSqlDefinitionGenerator() {
        return new ClickhouseSqlDefinitionGenerator(dispatchingRecordToExportableRegistrar);
    }

    /**
     * Built here explicitly with its four collaborators rather than by component scanning.
     */
    @Bean
    public ClickhouseApiController clickhouseApiController() {
        return new ClickhouseApiController(
                securityManager,
                clickhouseWholeTableSynchronizer(),
                clickhouseSqlDefinitionGenerator(),
                clickhouseRebuilder());
    }

    /**
     * The rebuilder combines the dropper, the creator and the whole-table synchronizer.
     */
    @Bean
    public ClickhouseRebuilder clickhouseRebuilder() {
        return new ClickhouseRebuilder(
                dispatchingRecordToExportableRegistrar,
                clickhouseTableDropper(),
                clickhouseTableCreator(),
                clickhouseWholeTableSynchronizer());
    }

    @Bean
    public ClickhouseTableDropper clickhouseTableDropper() {
        return new ClickhouseTableDropper(dispatchingRecordToExportableRegistrar, clickHouseJdbcTemplate());
    }

    @Bean
    public ClickhouseTableCreator clickhouseTableCreator() {
        return new ClickhouseTableCreator(dispatchingRecordToExportableRegistrar, clickhouseSqlDefinitionGenerator(),
                clickHouseJdbcTemplate());
    }

    @Bean
    public ClickhouseTableCleaner clickhouseTableCleaner() {
        return new ClickhouseTableCleaner(dispatchingRecordToExportableRegistrar, clickHouseJdbcTemplate());
    }

    /**
     * The enablement flag is read from the root settings and is shared by the synchronizer, the
     * data source and the record-processing provider.
     */
    @Bean
    public Provider<@NonNull Boolean> clickHouseEnabledProvider() {
        return settingLoader.getOnRootProvider(ClickhouseSettingKeys.CLICKHOUSE_ENABLED);
    }

    /**
     * Wraps a caching provider that maps the current enablement flag to a concrete DataSource, so
     * callers keep one bean while the underlying connection pool can change with the setting.
     */
    @Bean
    public DataSource clickHouseDataSource() {
        return new ProviderDataSource(ConvertingCachingProvider.of(
                clickHouseEnabledProvider(),
                this::getDataSourceByEnablement,
                dataSource -> {
                    // The teardown callback closes only data sources that implement AutoCloseable
                    // and rethrows any close failure unchecked.
                    if (dataSource instanceof AutoCloseable autoCloseable) {
                        try {
                            autoCloseable.close();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                }));
    }

    @NonNull
    private DataSource getDataSourceByEnablement(Boolean enabled) {
        // The setting values are read at the moment a data source is built, so later changes to
        // the host or credentials only take effect when a new source is produced.
        if (enabled) {
            DatabaseConnectionSettings connectionSettings = DatabaseProperties.ofAutodetectedType(
                    new ParsedConnectionDefinition(
                            "clickhouse",
                            settingLoader.getOnRoot(ClickhouseSettingKeys.CLICKHOUSE_HOST),
                            settingLoader.getOnRoot(ClickhouseSettingKeys.CLICKHOUSE_PORT),
                            settingLoader.getOnRoot(ClickhouseSettingKeys.CLICKHOUSE_FILENAME),
                            settingLoader.getOnRoot(ClickhouseSettingKeys.CLICKHOUSE_USERNAME),
                            settingLoader.getOnRoot(ClickhouseSettingKeys.CLICKHOUSE_PASSWORD)
                    )
            );
            // The database column time zone is fetched here, once for each data source built.
            return DataSourceFactory.createDataSource(
                    "portaro-clickhouse",
                    connectionSettings,
                    databaseColumnsTimeZoneProvider.get(),
                    config -> {
                    });
        } else {
            // When the flag is off, a stub data source carrying this message is returned instead
            // of a connection to the server.
            return new DisabledDataSource("ClickHouse datasource is currently disabled. Enable it in configuration to activate this feature.");
        }
    }

    /**
     * Runs on ApplicationReadyEvent, after the context is fully started.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // Syncing and rebuilding are allowed for admins or editors with service privileges.
        permissionRegistry.add(CLICKHOUSE_TABLE_SYNC, permissionFactory.adminOrEditWithServicePrivileges());
        // Viewing the generated DDL requires an authenticated, active user with ROLE_ADMIN.
        permissionRegistry.add(CLICKHOUSE_TABLE_DEFINITION, permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_ADMIN"));

        // Adds the ClickHouse flag to the providers consulted for record processing.
        recordProcessingEnabledProvider.registerProviders(clickHouseEnabledProvider());
    }
}
