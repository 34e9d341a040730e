/*
 * Counts the table's rows with one COUNT(*) query through a new JdbcTemplate. A count of zero, or
 * a null result, lets the run end quietly; one row or more throws IllegalStateException.
 */
package cz.sollania.portaro.batch.db;

import javax.sql.DataSource;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Fails when the table has any row (one SQL query).
 */
@RequiredArgsConstructor
public class SingleSqlEmptyTableCheckTask implements Runnable {

    @NonNull private final DataSource dataSource;
    @NonNull private final String tableName;

    @Override
    public void run() {
        Long rows = new JdbcTemplate(dataSource).queryForObject("SELECT COUNT(*) FROM " + tableName, Long.class);
        if (rows != null && rows > 0) {
            throw new IllegalStateException("Table %s is not empty".formatted(tableName));
        }
    }
}
