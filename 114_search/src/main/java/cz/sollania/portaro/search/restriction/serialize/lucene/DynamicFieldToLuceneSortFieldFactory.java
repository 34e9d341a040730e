package cz.sollania.portaro.search.restriction.serialize.lucene;

import cz.sollania.portaro.sorting.SortingItem;

import lombok.NonNull;

/**
 * Resolves sortings by search fields not known in advance (e.g. defined by field types) to Lucene
 * sort field names.
 */
public interface DynamicFieldToLuceneSortFieldFactory {

    boolean supports(@NonNull SortingItem sortingItem);

    String getLuceneSearchFieldByExpandedSearchField(@NonNull SortingItem sortingItem);
}
