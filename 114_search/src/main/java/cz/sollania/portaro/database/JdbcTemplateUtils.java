package cz.sollania.portaro.database;

import cz.sollania.portaro.sql.generator.SelectQuery;

import lombok.NonNull;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public class JdbcTemplateUtils {

    /**
     * Runs the query giving one number (e.g. a count); null gives 0, no row throws
     * EmptyResultDataAccessException.
     */
    public static int intResult(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull SelectQuery sq) {
        return DbUtils.intResult(jdbcTemplate, sq);
    }
}
