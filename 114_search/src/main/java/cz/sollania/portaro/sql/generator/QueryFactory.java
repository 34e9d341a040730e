package cz.sollania.portaro.sql.generator;

/**
 * Creates new (empty) SQL queries.
 */
public class QueryFactory {

    public SelectQuery newSelectQuery() {
        return new SelectQuery();
    }
}
