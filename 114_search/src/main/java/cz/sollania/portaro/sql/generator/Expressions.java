/*
 * Static factories of Condition lambdas and Term objects. A condition receives its column and
 * query only when it is rendered, so its parameters are registered in whichever query renders it,
 * at that moment.
 */
package cz.sollania.portaro.sql.generator;

import cz.sollania.portaro.sql.generator.cond.Condition;
import cz.sollania.portaro.sql.generator.cond.Term;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Static factories of conditions and terms, e.g. {@code term(tbl.col("id"), eq(id))}.
 */
public class Expressions {

    public static Term term(@NonNull TblRef.ColRef column, @NonNull Condition condition) {
        return new Term(column.getSql(), condition);
    }

    public static Term term(@NonNull String column, @NonNull Condition condition) {
        return new Term(column, condition);
    }

    /**
     * A null value gives IS NULL and registers no parameter. Each rendering registers a fresh
     * parameter, so a condition rendered twice adds two parameters.
     */
    public static Condition eq(@Nullable Object value) {
        return (column, query) -> value == null
                ? column + " IS NULL"
                : column + " = " + query.nextParamPlaceholder(value);
    }

    /**
     * Empty collection gives a condition which is never true.
     */
    public static Condition in(@NonNull Collection<?> values) {
        // The collection is captured and tested when the condition is rendered, not when it is
        // created, so later changes to it are seen. An empty collection gives 1 = 0.
        return (column, query) -> values.isEmpty()
                ? "1 = 0"
                : column + " IN (" + query.nextParamPlaceholder(values) + ")";
    }

    public static Condition isNull() {
        return (column, query) -> column + " IS NULL";
    }

    public static Condition isNotNull() {
        return (column, query) -> column + " IS NOT NULL";
    }

    /**
     * Select list of the given columns.
     */
    public static String select(TblRef.ColRef... columns) {
        // With no columns the result is an empty string.
        return Arrays.stream(columns).map(TblRef.ColRef::getSql).collect(Collectors.joining(", "));
    }
}
