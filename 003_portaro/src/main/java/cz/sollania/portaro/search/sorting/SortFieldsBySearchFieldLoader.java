package cz.sollania.portaro.search.sorting;

import cz.sollania.portaro.sorting.SortingItem;

/**
 * Converts a sorting (by a search field) to the name of the field of the target search engine.
 *
 * @param <T> type of the target field name
 */
public interface SortFieldsBySearchFieldLoader<T> {

    T convertToSearchFieldName(SortingItem sorting);
}
