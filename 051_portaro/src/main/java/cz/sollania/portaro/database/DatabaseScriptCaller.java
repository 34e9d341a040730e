package cz.sollania.portaro.database;

import java.util.List;

import javax.sql.DataSource;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs the given SQL statements one after another, in their order, on the data source.
 */
@Slf4j
@RequiredArgsConstructor
public class DatabaseScriptCaller {

    @NonNull
    private final DataSource dataSource;

    @NonNull
    private final List<String> sqls;

    public void call() {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        for (String sql : sqls) {
            log.info("Executing {}", sql);
            jdbcTemplate.execute(sql);
        }
    }
}
