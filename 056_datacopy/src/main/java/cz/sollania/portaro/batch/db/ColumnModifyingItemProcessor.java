/*
 * Builds a row transformer through chained with methods, each returning a new processor and
 * leaving the old one unchanged. process copies the row and then applies the skipped columns, the
 * null replacers and the converters, in that order.
 */
package cz.sollania.portaro.batch.db;

import cz.sollania.portaro.batch.ItemProcessor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Modifies the columns of a row: drops the skipped columns, replaces nulls and converts string and
 * integer values of the given columns (in the order they were added).
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ColumnModifyingItemProcessor implements ItemProcessor<Map<String, Object>, Map<String, Object>> {

    @NonNull private final List<String> skipColumns;
    @NonNull private final Map<String, Supplier<?>> nullReplacers;
    @NonNull private final List<Map.Entry<String, Function<Object, ?>>> converters;

    public ColumnModifyingItemProcessor() {
        this(List.of(), Map.of(), List.of());
    }

    public ColumnModifyingItemProcessor withSkipColumns(@NonNull Collection<String> columns) {
        return new ColumnModifyingItemProcessor(Stream.concat(skipColumns.stream(), columns.stream()).toList(), nullReplacers, converters);
    }

    /**
     * A second replacer for the same column takes the place of the first and keeps the first one's
     * position.
     */
    public ColumnModifyingItemProcessor withNullReplacer(@NonNull String column, @NonNull Supplier<?> replacer) {
        Map<String, Supplier<?>> replacers = new LinkedHashMap<>(nullReplacers);
        replacers.put(column, replacer);
        return new ColumnModifyingItemProcessor(skipColumns, replacers, converters);
    }

    public ColumnModifyingItemProcessor withStringColumnConverter(@NonNull String column, @NonNull Function<String, ?> converter) {
        return withConverter(column, value -> value instanceof String string ? converter.apply(string) : value);
    }

    /**
     * Any Number is narrowed by intValue, so a BigDecimal 3.7 reaches the converter as 3; values
     * of other types pass through untouched.
     */
    public ColumnModifyingItemProcessor withIntegerColumnConverter(@NonNull String column, @NonNull Function<Integer, ?> converter) {
        return withConverter(column, value -> value instanceof Number number ? converter.apply(number.intValue()) : value);
    }

    private ColumnModifyingItemProcessor withConverter(String column, Function<Object, ?> converter) {
        return new ColumnModifyingItemProcessor(skipColumns, nullReplacers, Stream.concat(converters.stream(), Stream.<Map.Entry<String, Function<Object, ?>>>of(Map.entry(column, converter))).toList());
    }

    @Override
    public Map<String, Object> process(Map<String, Object> item) {
        // Working on a copy leaves the loaded row unchanged and keeps its column order.
        Map<String, Object> row = new LinkedHashMap<>(item);
        skipColumns.forEach(row::remove);
        nullReplacers.forEach((column, replacer) -> {
            // A replacer fills only a column that is present with null; a missing column is not
            // added.
            if (row.containsKey(column) && row.get(column) == null) {
                row.put(column, replacer.get());
            }
        });
        // Converters run after the replacers, so a replaced value is converted too. Several
        // converters on one column apply in the order they were added, each to the previous
        // result.
        for (Map.Entry<String, Function<Object, ?>> converter : converters) {
            if (row.get(converter.getKey()) != null) {
                row.put(converter.getKey(), converter.getValue().apply(row.get(converter.getKey())));
            }
        }
        return row;
    }
}
