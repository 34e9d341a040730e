/*
 * Builds an UPDATE statement: update() names the table, set() gathers columns whose values become
 * parameters of this query, and where() holds the conditions; getSql() joins them in that order.
 */
package cz.sollania.portaro.sql.generator;

import java.util.stream.Collectors;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * UPDATE table SET column = parameter, ... WHERE ...
 */
public class UpdateQuery extends Query {

    private @Nullable String table;
    private final Values set = new Values(this);
    private final Where where = new Where(this);

    public UpdateQuery update(@NonNull String table) {
        this.table = table;
        return this;
    }

    public Values set() {
        return set;
    }

    public Where where() {
        return where;
    }

    @Override
    public String getSql() {
        String setSql = set.getPlaceholdersByColumn().entrySet().stream()
                .map(e -> e.getKey() + " = " + e.getValue())
                .collect(Collectors.joining(", "));
        String sql = "UPDATE " + table + " SET " + setSql;
        // With no conditions the WHERE clause is left out, so the statement updates every row.
        return where.isEmpty() ? sql : sql + " WHERE " + where.getSql();
    }
}
