package cz.sollania.portaro.resourcesupdate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Keeps the version in a column of the one-row table DB_STRUCT. A series that has not run yet has
 * no column: it is added, and the series starts from 0.
 */
@Slf4j
@RequiredArgsConstructor
public class SpringDbCurrentVersionSettableProvider implements CurrentVersionSettableProvider {

    @NonNull
    private final JdbcTemplate jdbcTemplate;

    @NonNull
    private final String versionColumn;

    @Override
    public int getCurrentVersion() {
        Integer version;
        try {
            version = jdbcTemplate.queryForObject("select %s from db_struct".formatted(versionColumn), Integer.class);
        } catch (BadSqlGrammarException e) {
            log.info("Version column db_struct.{} does not exist, creating it", versionColumn);
            jdbcTemplate.execute("alter table db_struct add %s integer".formatted(versionColumn));
            version = null;
        }
        return version == null ? 0 : version;
    }

    @Override
    public void setCurrentVersion(int version) {
        jdbcTemplate.update("update db_struct set %s = ?".formatted(versionColumn), version);
    }
}
