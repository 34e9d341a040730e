/*
 * Creates a ClickHouse table from the registrar's export definition: it checks the name against
 * the registrar, asks the SQL definition generator for the CREATE statement and executes it
 * through the ClickHouse JDBC template, logging start, success and failure.
 */
package cz.sollania.portaro.ext.clickhouse;

import cz.sollania.portaro.record.export.exportable.DispatchingRecordToExportableRegistrar;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.util.Assert;

@AllArgsConstructor
@Slf4j
public class ClickhouseTableCreator {

    @NonNull private final DispatchingRecordToExportableRegistrar dispatchingRecordToExportableRegistrar;
    @NonNull private final ClickhouseSqlDefinitionGenerator clickhouseSqlDefinitionGenerator;
    @NonNull private final NamedParameterJdbcTemplate clickHouseJdbcTemplate;

    public void create(String tableName) {
        // Throws IllegalArgumentException before any SQL is generated when the registrar does not
        // report this table.
        Assert.isTrue(
                dispatchingRecordToExportableRegistrar.checkIfTableExists(tableName),
                String.format("Table '%s' does not exist", tableName)
        );

        log.info("Starting creation of ClickHouse table '{}'", tableName);

        try {
            String sql = clickhouseSqlDefinitionGenerator.generate(tableName);

            // An empty parameter map is passed because the generated statement has no named
            // parameters.
            clickHouseJdbcTemplate.update(sql, Map.of());

            log.info("Successfully created ClickHouse table '{}'", tableName);
        } catch (Exception e) {
            log.error("Failed to create ClickHouse table '{}'", tableName, e);
            throw e;
        }
    }

}
