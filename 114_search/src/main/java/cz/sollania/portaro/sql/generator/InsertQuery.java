/*
 * Builds an INSERT INTO statement for the table set by insert(), with one bracketed row per entry
 * of values(). The placeholders come from Values, which registers the parameters in this query.
 */
package cz.sollania.portaro.sql.generator;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * INSERT INTO table (columns) VALUES (parameters).
 */
public class InsertQuery extends Query {

    private @Nullable String table;
    private final Values values = new Values(this);

    public InsertQuery insert(@NonNull String table) {
        this.table = table;
        return this;
    }

    public Values values() {
        return values;
    }

    @Override
    public String getSql() {
        Map<String, String> cols = values.getPlaceholdersByColumn();
        List<String> rows = values.getRows().stream().map(row -> "(" + String.join(", ", row.values()) + ")").toList();
        // The column list comes from the placeholder map's keys, and each row from its own map's
        // values, so both must list columns in the same order.
        return "INSERT INTO " + table + " (" + String.join(", ", cols.keySet()) + ") VALUES " + String.join(", ", rows);
    }
}
