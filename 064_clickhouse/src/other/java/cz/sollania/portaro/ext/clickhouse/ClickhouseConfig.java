/*
 * Wires the ClickHouse integration together. It creates the data source, JDBC template, persister,
 * record synchronizer, table cleaner, whole-table synchronizer, definition generator and API
 * controller. It also attaches a processor to the record change queue. The enablement setting read
 * at root level drives the data source: it decides whether a real ClickHouse data source or a
 * disabled placeholder is built. Bean methods call each other, and in a Spring configuration class
 * those calls return the shared singleton rather than a new instance each time. Permissions for
 * the two API actions are registered once the application is ready.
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

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import static cz.sollania.portaro.ext.clickhouse.ClickhouseAuthSecurityActions.CLICKHOUSE_TABLE_DEFINITION;
import static cz.sollania.portaro.ext.clickhouse.ClickhouseAuthSecurityActions.CLICKHOUSE_TABLE_SYNC;
import static cz.sollania.portaro.ext.clickhouse.ClickhouseSettingKeys.CLICKHOUSE_FILENAME;
import static cz.sollania.portaro.ext.clickhouse.ClickhouseSettingKeys.CLICKHOUSE_HOST;
import static cz.sollania.portaro.ext.clickhouse.ClickhouseSettingKeys.CLICKHOUSE_PASSWORD;
import static cz.sollania.portaro.ext.clickhouse.ClickhouseSettingKeys.CLICKHOUSE_PORT;
import static cz.sollania.portaro.ext.clickhouse.ClickhouseSettingKeys.CLICKHOUSE_USERNAME;

@Configuration
@RequiredArgsConstructor
public class ClickhouseConfig {

    private final @NonNull Provider<@NonNull ZoneId> databaseColumnsTimeZoneProvider;

    private final @NonNull DatabaseQueue<RecordIdFondPair> recordDatabaseQueue;

    private final @NonNull ByIdLoadable<Record, UUID> recordLoader;

    private final @NonNull QueryFactory queryFactory;

    private final @NonNull ParameterizedSearchLoader<MapBackedParams, Record> detailedRecordSearchSqlLoader;

    private final @NonNull SecurityManager securityManager;

    private final @NonNull PermissionRegistry permissionRegistry;

    private final @NonNull PermissionFactory permissionFactory;

    private final @NonNull SettingLoader settingLoader;

    private final @NonNull OrBooleanProvider recordProcessingEnabledProvider;

    private final @NonNull DispatchingRecordToExportableRegistrar dispatchingRecordToExportableRegistrar;

    /**
     * The bean is created eagerly, so its queue registration happens at startup even though
     * nothing injects it.
     */
    @Bean
    @Lazy(false)
    public Processor<RecordIdFondPair> clickhouseRecordChangeProcessor() {
        // The processor handles RecordIdFondPair items under the given group and name, and it
        // delegates the work to the shared record synchronizer.
        Processor<RecordIdFondPair> recordProcessor = new Processor<>("record-processing", "clickhouse-processor", RecordIdFondPair.class, clickhouseRecordSynchronizer());
        // Registering the processor with the record queue is what lets queued record changes reach
        // ClickHouse.
        recordDatabaseQueue.registerProcessor(recordProcessor);
        return recordProcessor;
    }

    @Bean
    public ClickhouseRecordSynchronizer clickhouseRecordSynchronizer() {
        // The same synchronizer instance serves both queued single-record changes and full-table
        // rebuilds.
        return new ClickhouseRecordSynchronizer(clickHouseEnabledProvider(),
                recordLoader,
                dispatchingRecordToExportableRegistrar,
                exportableToClickHouseSQLConverter());
    }

    @Bean
    public ExportableToClickhousePersister exportableToClickHouseSQLConverter() {
        // The persister writes through the ClickHouse template, not the application's main
        // database.
        return new ExportableToClickhousePersister(clickHouseJdbcTemplate(), queryFactory);
    }

    @Bean
    public NamedParameterJdbcTemplate clickHouseJdbcTemplate() {
        return new NamedParameterJdbcTemplate(clickHouseDataSource());
    }

    @Bean
    public WholeTableSynchronizer wholeTableSynchronizer() {
        // The chunk loader wraps the detailed record search and is given 1000 as its range-paging
        // argument. It is built inside this bean method, so the synchronizer keeps the one created
        // when the bean is made.
        return new WholeTableSynchronizer(
                dispatchingRecordToExportableRegistrar,
                new BySearchLoaderRangePagingChunkLoader<>(
                        detailedRecordSearchSqlLoader,
                      1000),
                clickhouseRecordSynchronizer(),
                clickhouseTableCleaner()
        );
    }

    @Bean
    public ClickhouseSqlDefinitionGenerator clickhouseSqlDefinitionGenerator() {
        return new ClickhouseSqlDefinitionGenerator(dispatchingRecordToExportableRegistrar);
    }

    @Bean
    public ClickhouseApiController clickhouseApiController() {
        return new ClickhouseApiController(
                securityManager,
                wholeTableSynchronizer(),
                clickhouseSqlDefinitionGenerator()
        );
    }

    @Bean
    public ClickhouseTableCleaner clickhouseTableCleaner() {
        // The cleaner shares the ClickHouse template, so truncates go to the same data source as
        // the inserts.
        return new ClickhouseTableCleaner(clickHouseJdbcTemplate());
    }

    @Bean
    public Provider<@NonNull Boolean> clickHouseEnabledProvider() {
        // Enablement is read from the root setting and does not vary by department.
        return settingLoader.getOnRootProvider(ClickhouseSettingKeys.CLICKHOUSE_ENABLED);
    }

    @Bean
    public DataSource clickHouseDataSource() {
        // Callers get a stable DataSource wrapper. It delegates to whatever the caching provider
        // currently holds, which is derived from the enablement value, so toggling the setting can
        // swap the real and disabled data sources behind the same bean.
        return new ProviderDataSource(
                ConvertingCachingProvider.of(
                        clickHouseEnabledProvider(),
                        this::getDataSourceByEnablement,
                        // closes the previously cached data source when it is replaced
                        dataSource -> {
                            // Only data sources that implement AutoCloseable are closed. A checked
                            // close failure is wrapped because the lambda cannot throw checked
                            // exceptions.
                            if (dataSource instanceof AutoCloseable closeable) {
                                try {
                                    closeable.close();
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                )
        );
    }

    private @NonNull DataSource getDataSourceByEnablement(Boolean enabled) {
        // The Boolean is unboxed here, so a null enablement value would throw
        // NullPointerException.
        if (enabled) {
            // Connection details are read from settings each time a data source is built. The
            // casts require host, filename, username and password to be strings and the port to be
            // an Integer, otherwise a ClassCastException is raised.
            DatabaseConnectionSettings connectionSettings = DatabaseProperties.ofAutodetectedType(
                    new ParsedConnectionDefinition(
                            "clickhouse",
                            (String) settingLoader.getOnRoot(CLICKHOUSE_HOST),
                            (Integer) settingLoader.getOnRoot(CLICKHOUSE_PORT),
                            (String) settingLoader.getOnRoot(CLICKHOUSE_FILENAME),
                            (String) settingLoader.getOnRoot(CLICKHOUSE_USERNAME),
                            (String) settingLoader.getOnRoot(CLICKHOUSE_PASSWORD)
                    )
            );
            // The pool is named "portaro-clickhouse" and uses the shared column time zone, with an
            // empty configuration customizer.
            return DataSourceFactory.createDataSource(
                    "portaro-clickhouse",
                    connectionSettings,
                    databaseColumnsTimeZoneProvider.get(),
                    config -> {
                    }
            );
        }
        // When the feature is disabled, a placeholder carrying an explanatory message stands in
        // for the real connection.
        return new DisabledDataSource("ClickHouse datasource is currently disabled. Enable it in configuration to activate this feature.");
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // Sync is open to admins or to editors with service privileges.
        permissionRegistry.add(
                CLICKHOUSE_TABLE_SYNC,
                permissionFactory.adminOrEditWithServicePrivileges()
        );
        // Reading definitions requires an authenticated, active user holding ROLE_ADMIN.
        permissionRegistry.add(
                CLICKHOUSE_TABLE_DEFINITION,
                permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_ADMIN")
        );
        // ClickHouse enablement becomes one of the providers combined by the record-processing
        // switch.
        recordProcessingEnabledProvider.registerProviders(clickHouseEnabledProvider());
    }
}
