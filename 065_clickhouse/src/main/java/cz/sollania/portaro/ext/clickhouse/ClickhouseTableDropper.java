/*
 * Drops a ClickHouse table after checking that the registrar knows its name, with an option to
 * swallow failures of the DROP statement itself.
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
public class ClickhouseTableDropper {

    @NonNull private final DispatchingRecordToExportableRegistrar dispatchingRecordToExportableRegistrar;
    @NonNull private final NamedParameterJdbcTemplate clickHouseJdbcTemplate;

    public void drop(String tableName) {
        this.drop(tableName, true);
    }

    /**
     * The flag only decides whether an exception from the DROP statement is rethrown; the
     * registrar assertion above runs and throws regardless of it.
     */
    public void drop(String tableName, boolean throwExceptionIfTableDoesNotExist) {
        Assert.isTrue(
                dispatchingRecordToExportableRegistrar.checkIfTableExists(tableName),
                String.format("Table '%s' does not exist", tableName)
        );

        log.info("Starting dropping of ClickHouse table '{}'", tableName);

        try {
            // Concatenated name, restricted to names the assertion accepted.
            String sql = "drop table " + tableName;

            clickHouseJdbcTemplate.update(sql, Map.of());

            log.info("Successfully dropped ClickHouse table '{}'", tableName);
        } catch (Exception e) {
            log.error("Failed to drop ClickHouse table '{}'", tableName, e);
            // With the flag false, the failure is only logged and the method returns normally.
            if (throwExceptionIfTableDoesNotExist) {
                throw e;
            }
        }

    }

}
