package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The product name that the database reports through its driver, e.g. "Firebird 2.5"; read on
 * each call.
 */
@RequiredArgsConstructor
public class DatabaseProductNameProvider implements Provider<@NonNull String> {

    @NonNull
    private final JdbcTemplate jdbcTemplate;

    @Override
    public @NonNull String get() {
        return jdbcTemplate.execute((ConnectionCallback<String>) connection -> connection.getMetaData().getDatabaseProductName());
    }
}
