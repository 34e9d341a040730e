package cz.sollania.portaro.sql.generator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.util.Assert;

/**
 * Columns with values of an INSERT (VALUES) or UPDATE (SET); values go to the parameters.
 */
public class Values {

    @NonNull private final Query query;
    private final List<Map<String, String>> rows = new ArrayList<>(List.of(new LinkedHashMap<>()));

    Values(@NonNull Query query) {
        this.query = query;
    }

    public Values add(@NonNull String column, @Nullable Object value) {
        rows.getLast().put(column, query.nextParamPlaceholder(value));
        return this;
    }

    /**
     * The next added values go to a new row of a multi-row INSERT (the rows name the same columns).
     */
    public Values nextRow() {
        if (!rows.getLast().isEmpty()) {
            rows.add(new LinkedHashMap<>());
        }
        return this;
    }

    /**
     * Column set to an SQL expression (no parameter).
     */
    public Values addRaw(@NonNull String column, @NonNull String sqlExpression) {
        rows.getLast().put(column, sqlExpression);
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
        return rows.getFirst();
    }

    List<Map<String, String>> getRows() {
        return rows;
    }
}
