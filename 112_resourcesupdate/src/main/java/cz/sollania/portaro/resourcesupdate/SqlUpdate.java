/*
 * Runs one SQL string as is through JdbcTemplate.execute after logging it at debug level;
 * TransformingSqlUpdate hands it transformed SQL, and any database failure propagates to the
 * caller.
 */
package cz.sollania.portaro.resourcesupdate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Executes one SQL statement as it is.
 */
@Slf4j
@RequiredArgsConstructor
public class SqlUpdate implements Runnable {

    @NonNull
    private final JdbcTemplate jdbcTemplate;

    @NonNull
    private final String sql;

    @Override
    public void run() {
        log.debug("Executing update sql: {}", sql);
        jdbcTemplate.execute(sql);
    }
}
