package cz.sollania.portaro.search;

import cz.sollania.portaro.sorting.SortingItem;

import org.jspecify.annotations.Nullable;

/**
 * Loads one page (chunk with the paging of the next one) and the total count for given params.
 */
public interface PageSearchLoader<P extends SearchParams, ITEM, PAGING extends Paging> {

    Chunk<ITEM, PAGING> getPage(PAGING paging, @Nullable SortingItem customSorting, P params);

    /**
     * Page in the loader's own (mandatory or default) sorting.
     */
    default Chunk<ITEM, PAGING> getPage(PAGING paging, P params) {
        return getPage(paging, null, params);
    }

    int getTotalElements(P params);
}
