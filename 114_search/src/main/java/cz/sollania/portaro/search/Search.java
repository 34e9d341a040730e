package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.Date;
import java.util.Set;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * One search: fetches pages of items for params and keeps the last result.
 *
 * @param <PARAMS> type of search parameters
 * @param <ITEM> type of found item
 * @param <PAGING> kind of paging of the search
 */
public interface Search<PARAMS extends SearchParams, ITEM, PAGING extends Paging> extends AutoCloseable, Identified<UUID> {

    UUID getId();

    Set<AbstractStandardSearch.SearchFeature> getFeatures();

    /**
     * When the search was created.
     */
    Date getDate();

    void fetch(PAGING paging, @Nullable SortingItem sorting, PARAMS customParams, UserAuthentication currentAuth, Department ctx, CacheMode cacheMode);

    /**
     * Result of the last fetch, null before the first one.
     */
    PagedSearchResult<ITEM, PAGING> getLastResult();

    /**
     * Custom (not default) params of the last fetch, null before the first one.
     */
    PARAMS getLastDynamicParams();

    /**
     * Sorting of the last fetch (the default one when none was asked), null before the first one
     * or when the search keeps none.
     */
    default @Nullable SortingItem getLastSorting() {
        return null;
    }

    /**
     * Complete params (custom params filled with the defaults) of the last fetch, null before the
     * first one; searches without defaults give the custom params.
     */
    default PARAMS getLastCompleteParams() {
        return getLastDynamicParams();
    }

    @Override
    void close();
}
