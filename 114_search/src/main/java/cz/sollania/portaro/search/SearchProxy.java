/*
 * Forwards every Search method unchanged to the wrapped target. This includes getLastSorting and
 * getLastCompleteParams, so the target's own versions are used instead of the interface defaults.
 * Subclasses can override single methods to add behaviour while the rest keep delegating through
 * the protected target field.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.Date;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Search delegating all calls to the target search.
 */
@RequiredArgsConstructor
public class SearchProxy<PARAMS extends SearchParams, ITEM, PAGING extends Paging> implements Search<PARAMS, ITEM, PAGING> {

    @NonNull
    protected final Search<PARAMS, ITEM, PAGING> target;

    @Override
    public UUID getId() {
        return target.getId();
    }

    @Override
    public Set<AbstractStandardSearch.SearchFeature> getFeatures() {
        return target.getFeatures();
    }

    @Override
    public Date getDate() {
        return target.getDate();
    }

    @Override
    public void fetch(PAGING paging, @Nullable SortingItem sorting, PARAMS customParams, UserAuthentication currentAuth, Department ctx, CacheMode cacheMode) {
        target.fetch(paging, sorting, customParams, currentAuth, ctx, cacheMode);
    }

    @Override
    public PagedSearchResult<ITEM, PAGING> getLastResult() {
        return target.getLastResult();
    }

    @Override
    public PARAMS getLastDynamicParams() {
        return target.getLastDynamicParams();
    }

    /**
     * Overridden explicitly because the interface default would return null even when the target
     * keeps a sorting.
     */
    @Override
    public @Nullable SortingItem getLastSorting() {
        return target.getLastSorting();
    }

    /**
     * Overridden explicitly because the interface default would return the dynamic params rather
     * than the target's complete params.
     */
    @Override
    public PARAMS getLastCompleteParams() {
        return target.getLastCompleteParams();
    }

    /**
     * Closing the proxy closes the target, so whoever closes the proxy ends the target's lifetime
     * too.
     */
    @Override
    public void close() {
        target.close();
    }
}
