/*
 * Runs one prebuilt query with its named parameters as an update and returns the number of
 * affected rows. Each call runs the same query again.
 */
package cz.sollania.portaro.database;

import cz.sollania.portaro.sql.generator.Query;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Runs one generated statement (with its parameters) on the given connection.
 */
@Slf4j
@RequiredArgsConstructor
public class QueryFactoryDatabaseScriptCaller {

    @NonNull
    private final NamedParameterJdbcOperations jdbc;

    @NonNull
    private final Query query;

    public int call() {
        // Only the SQL text is logged, not the parameter values.
        log.info("Executing {}", query.getSql());
        return jdbc.update(query.getSql(), query.getParamMap());
    }
}
