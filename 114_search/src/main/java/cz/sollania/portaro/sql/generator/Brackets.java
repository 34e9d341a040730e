package cz.sollania.portaro.sql.generator;

import cz.sollania.portaro.sql.generator.cond.Condition;
import cz.sollania.portaro.sql.generator.cond.Term;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Conditions joined by AND / OR, e.g. {@code where().and().eq("a", 1).or().brackets().isNull("b")}.
 * {@link #and()} and {@link #or()} give the connector of the next condition (AND when none is
 * given); the connector before the first condition is left out. Values are added as parameters
 * of the query. Empty nested brackets are left out of the SQL.
 */
public class Brackets {

    private static final String AND = "AND";
    private static final String OR = "OR";

    @NonNull protected final Query query;
    private final List<Object[]> items = new ArrayList<>();
    private @Nullable String nextConnector;

    public Brackets(@NonNull Query query) {
        this.query = query;
    }

    public Brackets and() {
        nextConnector = AND;
        return this;
    }

    public Brackets or() {
        nextConnector = OR;
        return this;
    }

    private Brackets add(@NonNull Object condition) {
        items.add(new Object[] {nextConnector == null ? AND : nextConnector, condition});
        nextConnector = null;
        return this;
    }

    /**
     * New nested brackets joined by the current connector; conditions are then added to the
     * returned brackets.
     */
    public Brackets brackets() {
        Brackets nested = new Brackets(query);
        add(nested);
        return nested;
    }

    public Brackets addStringCondition(@NonNull String sqlCondition) {
        return add(sqlCondition);
    }

    public Brackets exp(@NonNull Term term) {
        return add(term.toSql(query));
    }

    public Brackets exp(TblRef.@NonNull ColRef column, @NonNull Condition condition) {
        return add(condition.toSql(column.getSql(), query));
    }

    public Brackets exp(@NonNull String column, @NonNull Condition condition) {
        return add(condition.toSql(column, query));
    }

    private Brackets compare(@NonNull String column, String operator, @Nullable Object value) {
        return add(column + " " + operator + " " + query.nextParamPlaceholder(value));
    }

    /**
     * Null value gives "column IS NULL".
     */
    public Brackets eq(@NonNull String column, @Nullable Object value) {
        if (value == null) {
            return isNull(column);
        }
        return compare(column, "=", value);
    }

    public Brackets notEq(@NonNull String column, @Nullable Object value) {
        if (value == null) {
            return isNotNull(column);
        }
        return compare(column, "<>", value);
    }

    /**
     * Column equal to another column or SQL expression (no parameter).
     */
    public Brackets eqRaw(@NonNull String column, @NonNull String rawExpression) {
        return add(column + " = " + rawExpression);
    }

    public Brackets gt(@NonNull String column, @NonNull Object value) {
        return compare(column, ">", value);
    }

    public Brackets lt(@NonNull String column, @NonNull Object value) {
        return compare(column, "<", value);
    }

    public Brackets gtEq(@NonNull String column, @NonNull Object value) {
        return compare(column, ">=", value);
    }

    public Brackets ltEq(@NonNull String column, @NonNull Object value) {
        return compare(column, "<=", value);
    }

    public Brackets between(@NonNull String column, @NonNull Object from, @NonNull Object to) {
        return add(column + " BETWEEN " + query.nextParamPlaceholder(from) + " AND " + query.nextParamPlaceholder(to));
    }

    public Brackets isNull(@NonNull String column) {
        return add(column + " IS NULL");
    }

    public Brackets isNotNull(@NonNull String column) {
        return add(column + " IS NOT NULL");
    }

    /**
     * Empty collection gives a condition which is never true.
     */
    public Brackets in(@NonNull String column, @NonNull Collection<?> values) {
        if (values.isEmpty()) {
            return add("1 = 0");
        }
        return add(column + " IN (" + query.nextParamPlaceholder(values) + ")");
    }

    public Brackets in(TblRef.@NonNull ColRef column, @NonNull Collection<?> values) {
        return in(column.getSql(), values);
    }

    /**
     * Empty collection gives a condition which is always true.
     */
    public Brackets notIn(@NonNull String column, @NonNull Collection<?> values) {
        if (values.isEmpty()) {
            return add("1 = 1");
        }
        return add(column + " NOT IN (" + query.nextParamPlaceholder(values) + ")");
    }

    /**
     * Column in the result of a subquery; the subquery shares the parameters of this query.
     */
    public Brackets in(@NonNull String column, @NonNull Consumer<SelectQuery> subqueryFiller) {
        return add(column + " IN (" + subquery(subqueryFiller).getSql() + ")");
    }

    public Brackets notIn(@NonNull String column, @NonNull Consumer<SelectQuery> subqueryFiller) {
        return add(column + " NOT IN (" + subquery(subqueryFiller).getSql() + ")");
    }

    public Brackets exists(@NonNull Consumer<SelectQuery> subqueryFiller) {
        return add("EXISTS (" + subquery(subqueryFiller).getSql() + ")");
    }

    public Brackets notExists(@NonNull Consumer<SelectQuery> subqueryFiller) {
        return add("NOT EXISTS (" + subquery(subqueryFiller).getSql() + ")");
    }

    private SelectQuery subquery(Consumer<SelectQuery> subqueryFiller) {
        SelectQuery subquery = new SelectQuery(query.params);
        subqueryFiller.accept(subquery);
        return subquery;
    }

    /**
     * LIKE with the value as parameter; % is added on the chosen sides (characters % and _ of the
     * value are escaped).
     */
    public Brackets like(@NonNull String column, @NonNull String value, boolean anyPrefix, boolean anySuffix) {
        String escaped = value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        String pattern = (anyPrefix ? "%" : "") + escaped + (anySuffix ? "%" : "");
        return add(column + " LIKE " + query.nextParamPlaceholder(pattern));
    }

    /**
     * Like {@link #like(String, String, boolean, boolean)}; the value is first cut to maxLength
     * characters (length of the column).
     */
    public Brackets like(@NonNull String column, @NonNull String value, boolean anyPrefix, boolean anySuffix, int maxLength) {
        return like(column, value.length() > maxLength ? value.substring(0, maxLength) : value, anyPrefix, anySuffix);
    }

    /**
     * LIKE of a value starting with the given prefix.
     */
    public Brackets startsWith(@NonNull String column, @NonNull String prefix) {
        return like(column, prefix, false, true);
    }

    public boolean isEmpty() {
        return items.stream().allMatch(item -> item[1] instanceof Brackets nested && nested.isEmpty());
    }

    /**
     * SQL of the conditions (without the outer brackets).
     */
    public String getSql() {
        StringBuilder sb = new StringBuilder();
        for (Object[] item : items) {
            String condition;
            if (item[1] instanceof Brackets nested) {
                if (nested.isEmpty()) {
                    continue;
                }
                condition = "(" + nested.getSql() + ")";
            } else {
                condition = (String) item[1];
            }
            if (!sb.isEmpty()) {
                sb.append(' ').append(item[0]).append(' ');
            }
            sb.append(condition);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getSql();
    }
}
