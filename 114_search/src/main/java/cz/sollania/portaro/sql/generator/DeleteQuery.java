/*
 * Builds a DELETE FROM statement for the table set by delete(), with a WHERE only when the
 * conditions are not empty. Call delete() before getSql(), otherwise the table is printed as null.
 */
package cz.sollania.portaro.sql.generator;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * DELETE FROM table WHERE ...
 */
public class DeleteQuery extends Query {

    private @Nullable String table;
    private final Where where = new Where(this);

    public DeleteQuery delete(@NonNull String table) {
        this.table = table;
        return this;
    }

    public Where where() {
        return where;
    }

    @Override
    public String getSql() {
        String sql = "DELETE FROM " + table;
        // A where that is empty, or holds only empty brackets, leaves out WHERE, so every row of
        // the table is deleted.
        return where.isEmpty() ? sql : sql + " WHERE " + where.getSql();
    }
}
