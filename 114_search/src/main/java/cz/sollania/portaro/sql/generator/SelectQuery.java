package cz.sollania.portaro.sql.generator;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Builder of one SQL SELECT (PostgreSQL dialect). Values are never put into the SQL text: they are
 * added as named parameters (see {@link #getParamMap()}).
 */
public class SelectQuery extends Query {

    private String selectPart = "*";
    private boolean distinct = false;
    private @Nullable String from;
    private final List<String> ctes = new ArrayList<>();
    private final Joins joins = new Joins();
    private final Where where = new Where(this);
    private final List<String> groupBy = new ArrayList<>();
    private final OrderBy orderBy = new OrderBy();
    private @Nullable Range range;
    private @Nullable Integer limit;

    public SelectQuery() {
        super();
    }

    SelectQuery(@NonNull Params params) {
        super(params);
    }

    /** SELECT * */
    public SelectQuery select() {
        return select("*");
    }

    public SelectQuery select(@NonNull String... columns) {
        this.selectPart = String.join(", ", columns);
        this.distinct = false;
        return this;
    }

    public SelectQuery selectDistinct(@NonNull String... columns) {
        select(columns);
        this.distinct = true;
        return this;
    }

    /** SELECT COUNT(*) */
    public SelectQuery selectCount() {
        return select("COUNT(*)");
    }

    public SelectQuery selectCount(@NonNull String column) {
        return select("COUNT(" + column + ")");
    }

    public SelectQuery selectCountDistinct(@NonNull String column) {
        return select("COUNT(DISTINCT " + column + ")");
    }

    public SelectQuery from(@NonNull String table) {
        this.from = table;
        return this;
    }

    public SelectQuery from(@NonNull TblRef table) {
        return from(table.getSql());
    }

    /**
     * FROM function(args) with the arguments as parameters.
     */
    public SelectQuery fromFunction(@NonNull String function, @Nullable Object... args) {
        String argsSql = Arrays.stream(args).map(this::nextParamPlaceholder).collect(Collectors.joining(", "));
        return from(function + "(" + argsSql + ")");
    }

    /**
     * FROM (subquery) alias.
     */
    public SelectQuery fromSubquery(@NonNull String subquerySql, @NonNull String alias) {
        return from("(" + subquerySql + ") " + alias);
    }

    /**
     * FROM (branch1 UNION ALL branch2 ...) alias. Each branch is bracketed, so it may carry its own
     * WITH; the parameters of the branches are taken over as new parameters of this query.
     */
    public SelectQuery fromUnionAll(@NonNull List<SelectQuery> branches, @NonNull String alias) {
        return fromUnionAll(branches, alias, false);
    }

    /**
     * As {@link #fromUnionAll(List, String)}; with asCte the union is a CTE named alias
     * (WITH alias AS (...) ... FROM alias).
     */
    public SelectQuery fromUnionAll(@NonNull List<SelectQuery> branches, @NonNull String alias, boolean asCte) {
        String unionSql = branches.stream()
                .map(branch -> "(" + adoptParams(branch) + ")")
                .collect(Collectors.joining(" UNION ALL "));
        if (asCte) {
            ctes.add(alias + " AS (" + unionSql + ")");
            return from(alias);
        }
        return fromSubquery(unionSql, alias);
    }

    /**
     * SQL of the other query with its placeholders renamed to new parameters of this query.
     */
    private String adoptParams(@NonNull Query other) {
        Map<String, @Nullable Object> otherParams = other.getParamMap();
        return OTHER_PARAM_PLACEHOLDER.matcher(other.getSql())
                .replaceAll(match -> Matcher.quoteReplacement(nextParamPlaceholder(otherParams.get(match.group(1)))));
    }

    private static final Pattern OTHER_PARAM_PLACEHOLDER = Pattern.compile("(?<!:):(p\\d+)(?![\\w])");

    /**
     * WITH cte AS (subquery); the subquery shares the parameters of this query.
     */
    public SelectQuery with(@NonNull TblRef cte, @NonNull Consumer<SelectQuery> cteQueryFiller) {
        SelectQuery cteQuery = new SelectQuery(params);
        cteQueryFiller.accept(cteQuery);
        ctes.add(cte.name() + " AS (" + cteQuery.getSql() + ")");
        return this;
    }

    public Joins joins() {
        return joins;
    }

    public Where where() {
        return where;
    }

    /**
     * The group by columns, to add to.
     */
    public List<String> groupBy() {
        return groupBy;
    }

    public SelectQuery groupBy(@NonNull String... columns) {
        groupBy.addAll(Arrays.asList(columns));
        return this;
    }

    public OrderBy orderBy() {
        return orderBy;
    }

    public SelectQuery orderBy(@NonNull String column) {
        orderBy.addAsc(column);
        return this;
    }

    /**
     * Only the page given by range is loaded; null or range for all items loads all.
     */
    public SelectQuery setRange(@Nullable Range range) {
        this.range = range;
        return this;
    }

    public SelectQuery limit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Keyset page: rows after lastValue of the column (before it when the sorting has the column
     * descending), ordered by the column, one row beyond the page size, so that the reader knows
     * whether a next page exists. A null lastValue gives the first page.
     */
    public SelectQuery setKeysetRangeLookingBeyondHorizon(int pageSize, @NonNull String column, @Nullable Object lastValue, @NonNull Sorting sorting) {
        SortingItem item = sorting.getByField(column);
        boolean asc = item == null || item.asc();
        if (lastValue != null) {
            if (asc) {
                where.and().gt(column, lastValue);
            } else {
                where.and().lt(column, lastValue);
            }
        }
        orderBy.add(column, asc);
        return limit(pageSize + 1);
    }

    /**
     * Keeps the rows whose fromTable.fromColumn has a row of table (under alias) with column equal
     * to it and meeting the conditions; as EXISTS, so the rows of this query are not multiplied.
     */
    public SelectQuery joinOrExists(@NonNull QueryFactory queryFactory, @NonNull String fromTable, @NonNull String fromColumn,
                                    @NonNull String table, @NonNull String column, @NonNull String alias,
                                    @NonNull BiConsumer<Brackets, TblRef> conditionsFiller) {
        TblRef joined = TblRef.ofAliased(table, alias);
        where.and().exists(subquery -> {
            subquery.select("1").from(joined);
            subquery.where().eqRaw(joined.col(column).getSql(), fromTable + "." + fromColumn);
            conditionsFiller.accept(subquery.where(), joined);
        });
        return this;
    }

    @Override
    public String getSql() {
        StringBuilder sb = new StringBuilder();
        if (!ctes.isEmpty()) {
            sb.append("WITH ").append(String.join(", ", ctes)).append(' ');
        }
        sb.append("SELECT ");
        if (distinct) {
            sb.append("DISTINCT ");
        }
        sb.append(selectPart);
        if (from != null) {
            sb.append(" FROM ").append(from);
        }
        if (!joins.isEmpty()) {
            sb.append(' ').append(joins.getSql());
        }
        if (!where.isEmpty()) {
            sb.append(" WHERE ").append(where.getSql());
        }
        if (!groupBy.isEmpty()) {
            sb.append(" GROUP BY ").append(String.join(", ", groupBy));
        }
        if (!orderBy.isEmpty()) {
            sb.append(" ORDER BY ").append(orderBy.getSql());
        }
        if (range != null && !range.isForAll()) {
            sb.append(" LIMIT ").append(range.getPageSize()).append(" OFFSET ").append(range.getExclusiveFrom());
        } else if (limit != null) {
            sb.append(" LIMIT ").append(limit);
        }
        return sb.toString();
    }
}
