/*
 * Empties a ClickHouse table with TRUNCATE TABLE through the ClickHouse JDBC template, logging the
 * start, success or failure.
 */
package cz.sollania.portaro.ext.clickhouse;

import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

@Slf4j
@RequiredArgsConstructor
public class ClickhouseTableCleaner {

    private final @NonNull NamedParameterJdbcTemplate clickHouseJdbcTemplate;

    public void clean(String tableName) {
        log.info("Starting truncate of ClickHouse table '{}'", tableName);
        try {
            // The table name is concatenated into the SQL because an identifier cannot be a bound
            // parameter. The empty map reflects that the statement has no parameters.
            clickHouseJdbcTemplate.update(
                    "TRUNCATE TABLE " + tableName,
                    Map.of()
            );
            log.info("Successfully truncated ClickHouse table '{}'", tableName);
        } catch (Exception e) {
            log.error("Failed to truncate ClickHouse table '{}'", tableName, e);
            // The exception is logged with its stack trace and rethrown, so the full sync stops
            // before loading any records.
            throw e;
        }
    }

}
