/*
 * Collects ORDER BY items in the order they are added, so earlier items take priority, and renders
 * them separated by commas.
 */
package cz.sollania.portaro.sql.generator;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * ORDER BY part of a select query.
 */
public class OrderBy {

    private final List<String> items = new ArrayList<>();

    public OrderBy addAsc(@NonNull String... columns) {
        for (String column : columns) {
            // Ascending items are written bare, since ascending is the SQL default.
            items.add(column);
        }
        return this;
    }

    public OrderBy addDesc(@NonNull String... columns) {
        for (String column : columns) {
            items.add(column + " DESC");
        }
        return this;
    }

    /**
     * Example: add("name", false) stores "name DESC".
     */
    public OrderBy add(@NonNull String column, boolean asc) {
        return asc ? addAsc(column) : addDesc(column);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public String getSql() {
        return String.join(", ", items);
    }
}
