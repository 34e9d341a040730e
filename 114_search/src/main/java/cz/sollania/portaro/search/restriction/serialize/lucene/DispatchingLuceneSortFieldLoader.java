package cz.sollania.portaro.search.restriction.serialize.lucene;

import cz.sollania.portaro.search.sorting.SortFieldsBySearchFieldLoader;
import cz.sollania.portaro.sorting.SortingItem;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Lucene sort field of a sorting: by the dynamic factory when it supports the sorting (e.g. field
 * type sortings), else the field of the sorting itself (e.g. PNAZEV).
 */
@NoArgsConstructor
public class DispatchingLuceneSortFieldLoader implements SortFieldsBySearchFieldLoader<String> {

    @Setter
    @Nullable
    private DynamicFieldToLuceneSortFieldFactory dynamicFieldToLuceneSearchFieldFactory;

    @Override
    public String convertToSearchFieldName(@NonNull SortingItem sorting) {
        if (dynamicFieldToLuceneSearchFieldFactory != null && dynamicFieldToLuceneSearchFieldFactory.supports(sorting)) {
            return dynamicFieldToLuceneSearchFieldFactory.getLuceneSearchFieldByExpandedSearchField(sorting);
        }
        return sorting.field();
    }
}
