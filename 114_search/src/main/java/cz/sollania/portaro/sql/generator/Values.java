package cz.sollania.portaro.sql.generator;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Columns with values of an INSERT (VALUES) or UPDATE (SET); values go to the parameters.
 */
public class Values {

    @NonNull private final Query query;
    private final Map<String, String> placeholdersByColumn = new LinkedHashMap<>();

    Values(@NonNull Query query) {
        this.query = query;
    }

    public Values add(@NonNull String column, @Nullable Object value) {
        placeholdersByColumn.put(column, query.nextParamPlaceholder(value));
        return this;
    }

    /**
     * Column set to an SQL expression (no parameter).
     */
    public Values addRaw(@NonNull String column, @NonNull String sqlExpression) {
        placeholdersByColumn.put(column, sqlExpression);
        return this;
    }

    Map<String, String> getPlaceholdersByColumn() {
        return placeholdersByColumn;
    }
}
