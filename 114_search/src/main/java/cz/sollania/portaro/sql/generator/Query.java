package cz.sollania.portaro.sql.generator;

import java.time.Instant;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * One SQL statement (PostgreSQL dialect). Values are never written into the SQL text: each value
 * gets a named parameter (":p1", ":p2" ...), see {@link #nextParamPlaceholder(Object)} and
 * {@link #getParamMap()}. Subqueries and conditions of a query share its parameters.
 */
public abstract class Query {

    /**
     * Parameters shared by a query and its subqueries.
     */
    static final class Params {
        private final Map<String, @Nullable Object> map = new LinkedHashMap<>();
        private int counter = 0;
    }

    @NonNull final Params params;

    protected Query() {
        this(new Params());
    }

    Query(@NonNull Params params) {
        this.params = params;
    }

    /**
     * Registers the value as a new parameter and returns its placeholder (e.g. ":p3").
     */
    public String nextParamPlaceholder(@Nullable Object value) {
        String name = "p" + (++params.counter);
        // the JDBC driver binds no Instant: it goes as a timestamp
        params.map.put(name, value instanceof Instant instant ? java.sql.Timestamp.from(instant) : value);
        return ":" + name;
    }

    public abstract String getSql();

    public Map<String, @Nullable Object> getParamMap() {
        return params.map;
    }

    /**
     * SQL with parameter values written in place of their placeholders (strings quoted and
     * escaped, collections as comma separated lists).
     */
    public String getRevealedParamsQuery() {
        String sql = getSql();
        List<String> names = new ArrayList<>(params.map.keySet());
        // longer names first, so ":p1" does not replace the beginning of ":p12"
        names.sort(Comparator.comparing(String::length).reversed());
        for (String name : names) {
            sql = sql.replace(":" + name, toLiteral(params.map.get(name)));
        }
        return sql;
    }

    private static String toLiteral(@Nullable Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Collection<?> collection) {
            return String.join(", ", collection.stream().map(Query::toLiteral).toList());
        }
        if (value instanceof Object[] array) {
            return "ARRAY[" + String.join(", ", java.util.Arrays.stream(array).map(Query::toLiteral).toList()) + "]";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof Date date) {
            value = date.toInstant();
        }
        if (value instanceof Instant || value instanceof TemporalAccessor || value instanceof UUID) {
            return "'" + value + "'";
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    @Override
    public String toString() {
        return getSql();
    }
}
