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
        Boolean nonEmpty = new JdbcTemplate(dataSource).queryForObject("SELECT EXISTS (SELECT 1 FROM " + tableName + ")", Boolean.class);
        if (Boolean.TRUE.equals(nonEmpty)) {
            throw new IllegalStateException("Table %s is not empty".formatted(tableName));
        }
    }
}
