/*
 * Removes every row with one DELETE without a WHERE clause through a new JdbcTemplate, so the
 * table and its structure stay.
 */
package cz.sollania.portaro.batch.db;

import javax.sql.DataSource;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Deletes all rows of the table.
 */
@RequiredArgsConstructor
public class TruncateTableTask implements Runnable {

    @NonNull private final DataSource dataSource;
    @NonNull private final String tableName;

    @Override
    public void run() {
        new JdbcTemplate(dataSource).execute("DELETE FROM " + tableName);
    }
}
