package cz.sollania.portaro.sql.generator.cond;

import cz.sollania.portaro.sql.generator.Query;

/**
 * Condition on a column (e.g. "= value", "IS NULL"); values go to the parameters of the query.
 */
@FunctionalInterface
public interface Condition {

    String toSql(String column, Query query);
}
