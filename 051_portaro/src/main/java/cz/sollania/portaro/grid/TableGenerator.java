package cz.sollania.portaro.grid;

import cz.sollania.portaro.commons.localization.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Table of items: columns in the order they are added, each with a header text and a function
 * giving the cell value of an item.
 */
public class TableGenerator<E> {

    public record Column<E>(@NonNull Text header, @NonNull Function<? super E, ?> valueGetter) {}

    private final List<Column<E>> columns = new ArrayList<>();

    public TableGenerator<E> withColumn(@NonNull Text header, @NonNull Function<? super E, ?> valueGetter) {
        columns.add(new Column<>(header, valueGetter));
        return this;
    }

    public List<Text> getHeaders() {
        return columns.stream().map(Column::header).toList();
    }

    /**
     * One row per item, one cell value (may be null) per column.
     */
    public List<List<@Nullable Object>> generateRows(@NonNull List<? extends E> items) {
        List<List<@Nullable Object>> rows = new ArrayList<>(items.size());
        for (E item : items) {
            List<@Nullable Object> row = new ArrayList<>(columns.size());
            for (Column<E> column : columns) {
                row.add(column.valueGetter().apply(item));
            }
            rows.add(row);
        }
        return rows;
    }
}
