package cz.sollania.portaro.sql.generator;

import cz.sollania.portaro.commons.object.Range;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Builder of one SQL SELECT (PostgreSQL dialect). Values are never put into the SQL text: they are
 * added as named parameters (see {@link #getParamMap()}).
 */
public class SelectQuery {

    private String selectPart = "*";
    private boolean distinct = false;
    private @Nullable String from;
    private final List<String> orderBy = new ArrayList<>();
    private @Nullable Range range;
    private final Map<String, Object> paramMap = new HashMap<>();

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

    public SelectQuery orderBy(@NonNull String column) {
        orderBy.add(column);
        return this;
    }

    /**
     * Only the page given by range is loaded; null or range for all items loads all.
     */
    public SelectQuery setRange(@Nullable Range range) {
        this.range = range;
        return this;
    }

    public String getSql() {
        StringBuilder sb = new StringBuilder("SELECT ");
        if (distinct) {
            sb.append("DISTINCT ");
        }
        sb.append(selectPart);
        if (from != null) {
            sb.append(" FROM ").append(from);
        }
        if (!orderBy.isEmpty()) {
            sb.append(" ORDER BY ").append(String.join(", ", orderBy));
        }
        if (range != null && !range.isForAll()) {
            sb.append(" LIMIT ").append(range.getPageSize()).append(" OFFSET ").append(range.getExclusiveFrom());
        }
        return sb.toString();
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    /**
     * SQL with parameter values written in place of their names; for logging only.
     */
    public String getRevealedParamsQuery() {
        return paramMap.isEmpty() ? getSql() : getSql() + " " + paramMap;
    }

    @Override
    public String toString() {
        return getSql();
    }
}
