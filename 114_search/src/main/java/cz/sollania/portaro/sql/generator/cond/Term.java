package cz.sollania.portaro.sql.generator.cond;

import cz.sollania.portaro.sql.generator.Query;

import lombok.NonNull;

/**
 * Column with a condition, e.g. "record_field.record_id = :p1".
 */
public record Term(@NonNull String column, @NonNull Condition condition) {

    public String toSql(Query query) {
        return condition.toSql(column, query);
    }
}
