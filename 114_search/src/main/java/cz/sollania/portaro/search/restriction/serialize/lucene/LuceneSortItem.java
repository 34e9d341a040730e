/*
 * Sorting item that names a Lucene field and its direction, together with a display text. ofAsc
 * and reverse build the default text for the field and direction, while mapField keeps the
 * existing text.
 */
package cz.sollania.portaro.search.restriction.serialize.lucene;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.function.Function;

import lombok.NonNull;
import lombok.With;

/**
 * Sorting by a lucene index field (e.g. PNAZEV).
 */
public record LuceneSortItem(
        @With @NonNull String field,
        @With boolean asc,
        @NonNull Text text
) implements SortingItem {

    public static LuceneSortItem ofAsc(@NonNull String field) {
        return new LuceneSortItem(field, true, SortingItem.createDefaultText(field, true));
    }

    @Override
    public LuceneSortItem reverse() {
        // Builds the default text for the flipped direction, so any custom text is replaced.
        return new LuceneSortItem(field, !asc, SortingItem.createDefaultText(field, !asc));
    }

    @Override
    public LuceneSortItem mapField(Function<String, String> fieldNameConverter) {
        // Only the field changes: direction and text are kept as they are.
        return withField(fieldNameConverter.apply(field));
    }

    @Override
    public boolean equals(Object o) {
        // Compares with any SortingItem by field and direction alone, so items that differ only in
        // text or type are equal.
        return o instanceof SortingItem that && asc == that.asc() && field.equals(that.field());
    }

    @Override
    public int hashCode() {
        return id().hashCode();
    }
}
