/*
 * Chooses the database specifics from the type in the connection settings. For the PostgreSQL type
 * it asks the provider on each call. Any other type throws UnsupportedOperationException, whose
 * message names the type.
 */
package cz.sollania.portaro.sql.generator;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.database.DbSpecifics;
import cz.sollania.portaro.databaseproperties.DatabaseConnectionSettings;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Gives the {@link DbSpecifics} of the database type of given connection settings. Only
 * PostgreSQL is supported.
 */
@RequiredArgsConstructor
public class DbSpecificsFactory {

    @NonNull private final Provider<@NonNull DbSpecifics> postgresqlSpecificsProvider;

    public @NonNull DbSpecifics create(@NonNull DatabaseConnectionSettings settings) {
        return switch (settings.getType()) {
            case DatabaseConnectionSettings.TYPE_POSTGRESQL -> postgresqlSpecificsProvider.get();
            default -> throw new UnsupportedOperationException("Unsupported database type " + settings.getType());
        };
    }
}
