/*
 * Collects JOIN clauses of a select query in the order they are added, and renders them joined by
 * single spaces. The SQL is built from text alone, so any values in an ON condition must already
 * be placeholders.
 */
package cz.sollania.portaro.sql.generator;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * JOIN parts of a select query.
 */
public class Joins {

    private final List<String> joins = new ArrayList<>();

    /** INNER JOIN table ON condition */
    public Joins add(@NonNull String table, @NonNull String onCondition) {
        // A plain JOIN is an inner join, so rows of the main table without a match are dropped.
        // addLeft keeps those rows, with nulls in the joined columns.
        joins.add("JOIN " + table + " ON " + onCondition);
        return this;
    }

    public Joins add(@NonNull TblRef table, @NonNull String onCondition) {
        return add(table.getSql(), onCondition);
    }

    /** LEFT JOIN table ON condition */
    public Joins addLeft(@NonNull String table, @NonNull String onCondition) {
        joins.add("LEFT JOIN " + table + " ON " + onCondition);
        return this;
    }

    public Joins addLeft(@NonNull TblRef table, @NonNull String onCondition) {
        return addLeft(table.getSql(), onCondition);
    }

    public boolean isEmpty() {
        return joins.isEmpty();
    }

    public String getSql() {
        return String.join(" ", joins);
    }
}
