/*
 * Creates new, empty queries and holds the database specifics chosen from the connection settings.
 * Each query made here starts with its own parameter set. The specifics are not passed to the
 * queries, and callers read them through the getter.
 */
package cz.sollania.portaro.sql.generator;

import cz.sollania.portaro.database.DbSpecifics;
import cz.sollania.portaro.databaseproperties.DatabaseConnectionSettings;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Creates new (empty) SQL queries for the database given by its specifics.
 */
@RequiredArgsConstructor
public class QueryFactory {

    @Getter
    @NonNull private final DbSpecifics dbSpecifics;

    /**
     * Throws UnsupportedOperationException, from the specifics factory, when the settings name a
     * database type other than PostgreSQL.
     */
    public static QueryFactory of(@NonNull DatabaseConnectionSettings settings, @NonNull DbSpecificsFactory dbSpecificsFactory) {
        return new QueryFactory(dbSpecificsFactory.create(settings));
    }

    /**
     * Each call returns a separate query, so parameters are never shared between queries made
     * here.
     */
    public SelectQuery newSelectQuery() {
        return new SelectQuery();
    }

    public InsertQuery newInsertQuery() {
        return new InsertQuery();
    }

    public InsertSubselectQuery newInsertSubselectQuery() {
        return new InsertSubselectQuery();
    }

    public UpdateQuery newUpdateQuery() {
        return new UpdateQuery();
    }

    public DeleteQuery newDeleteQuery() {
        return new DeleteQuery();
    }
}
