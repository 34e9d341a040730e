/*
 * Empties one ClickHouse table by running TRUNCATE on it, after checking that the registrar knows
 * the table name.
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
public class ClickhouseTableCleaner {

    @NonNull private final DispatchingRecordToExportableRegistrar dispatchingRecordToExportableRegistrar;
    @NonNull private final NamedParameterJdbcTemplate clickHouseJdbcTemplate;

    public void clean(String tableName) {
        // Spring's Assert throws IllegalArgumentException with this message when the registrar
        // does not report the table, so no SQL is sent.
        Assert.isTrue(
                dispatchingRecordToExportableRegistrar.checkIfTableExists(tableName),
                String.format("Table '%s' does not exist", tableName)
        );

        log.info("Starting truncate of ClickHouse table '{}'", tableName);

        try {
            // The name is concatenated directly into the statement; only names that passed the
            // assertion above reach this point.
            String sql = "TRUNCATE TABLE " + tableName;

            clickHouseJdbcTemplate.update(sql, Map.of());

            log.info("Successfully truncated ClickHouse table '{}'", tableName);
        } catch (Exception e) {
            log.error("Failed to truncate ClickHouse table '{}'", tableName, e);
            // Logged with the stack trace and rethrown, so callers such as the whole-table
            // synchronizer stop on failure.
            throw e;
        }
    }

}
