package cz.sollania.portaro.sql.generator;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.util.Assert;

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

    /**
     * Column set to the current timestamp of the database.
     */
    public Values addNow(@NonNull String column) {
        return addRaw(column, "CURRENT_TIMESTAMP");
    }

    /**
     * Column set to the next value of the given sequence (a name, never a value).
     */
    public Values addSequence(@NonNull String column, @NonNull String sequenceName) {
        Assert.isTrue(sequenceName.matches("[A-Za-z_][A-Za-z0-9_.]*"), () -> "Invalid sequence name " + sequenceName);
        return addRaw(column, "nextval('" + sequenceName + "')");
    }

    Map<String, String> getPlaceholdersByColumn() {
        return placeholdersByColumn;
    }
}
