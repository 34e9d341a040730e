package cz.sollania.portaro.search;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sorting.SortingItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Basic implementation of {@link Search}: fills default params, loads the result by
 * {@link #loadResult} and keeps it as the last result.
 *
 * @param <ITEM> type of result item
 * @param <PAGING> kind of paging
 */
@Slf4j
public abstract class AbstractStandardSearch<PARAMS extends DefaultSettableSearchParams, ITEM, PAGING extends Paging> implements Search<PARAMS, ITEM, PAGING>, Serializable {

    public enum SearchFeature {
        /** Feature for enabling sorting of search results */
        SORTING,
        /** Feature for enabling changing of page size */
        PAGE_SIZE_CHANGING,
        /** Feature for faceting (changing of parameter for search) */
        FACETING,
        /** Feature for enabling alphabetical facets */
        ALPHABET,
        /** Feature for jumping to any page (not only to the next one) */
        RANDOM_PAGE_ACCESSING
    }

    /**
     * Random per instance, so each search keeps its own identity for its whole life.
     */
    private final UUID id = UUID.randomUUID();

    protected DefaultGettableSearchParams defaultParams;

    /**
     * Defaults filled into the caller's (dynamic) params where they lack a value; they are kept
     * as part of the dynamic params of the search.
     */
    protected DefaultGettableSearchParams defaultDynamicParams;

    private final List<Consumer<DefaultSettableSearchParams>> intersectingConstraints = new ArrayList<>();

    private @Nullable SortingItem defaultSorting;

    private PagedSearchResult<ITEM, PAGING> lastResult;

    private PARAMS lastDynamicParams;
    @Getter private @Nullable SortingItem lastSorting;

    private PARAMS lastCompleteParams;

    @Getter
    private final Date date = new Date();

    @Getter
    private final Set<SearchFeature> features = EnumSet.noneOf(SearchFeature.class);

    public AbstractStandardSearch<PARAMS, ITEM, PAGING> withDefaultParams(DefaultGettableSearchParams defaultParams) {
        this.defaultParams = defaultParams;
        return this;
    }

    public AbstractStandardSearch<PARAMS, ITEM, PAGING> withDefaultDynamicParams(DefaultGettableSearchParams defaultDynamicParams) {
        this.defaultDynamicParams = defaultDynamicParams;
        return this;
    }

    /**
     * Limits the param to the allowed values: values given by the caller are intersected with them,
     * a param not given gets all of them.
     */
    public <E> AbstractStandardSearch<PARAMS, ITEM, PAGING> withIntersectingConstraintParam(Property<List<E>> property, List<E> allowedValues) {
        intersectingConstraints.add((Consumer<DefaultSettableSearchParams> & Serializable) params -> {
            List<E> given = params instanceof MapBackedParams mapBackedParams && params.has(property) ? mapBackedParams.get(property) : null;
            params.set(property, given == null ? allowedValues : given.stream().filter(allowedValues::contains).toList());
        });
        return this;
    }

    /**
     * Sorting used when a fetch gives none.
     */
    public AbstractStandardSearch<PARAMS, ITEM, PAGING> withDefaultSorting(@Nullable SortingItem defaultSorting) {
        this.defaultSorting = defaultSorting;
        return this;
    }

    /**
     * Adding an existing feature or removing a missing one does nothing, so these calls may be
     * repeated.
     */
    private AbstractStandardSearch<PARAMS, ITEM, PAGING> feature(SearchFeature feature, boolean enabled) {
        if(enabled)
            features.add(feature);
        else
            features.remove(feature);
        return this;
    }

    public AbstractStandardSearch<PARAMS, ITEM, PAGING> sortable(boolean sortable) {
        return feature(SearchFeature.SORTING, sortable);
    }
    public AbstractStandardSearch<PARAMS, ITEM, PAGING> pageSizeChangeable(boolean pageSizeChangeable) {
        return feature(SearchFeature.PAGE_SIZE_CHANGING, pageSizeChangeable);
    }
    public AbstractStandardSearch<PARAMS, ITEM, PAGING> facetable(boolean facetable) {
        return feature(SearchFeature.FACETING, facetable);
    }
    public AbstractStandardSearch<PARAMS, ITEM, PAGING> alphabetic(boolean alphabetic) {
        return feature(SearchFeature.ALPHABET, alphabetic);
    }
    public AbstractStandardSearch<PARAMS, ITEM, PAGING> randomPageAccessible(boolean randomPageAccessible) {
        return feature(SearchFeature.RANDOM_PAGE_ACCESSING, randomPageAccessible);
    }

    /**
     * Implementation of getting result for fetch call.
     *
     * @param paging paging used in search
     * @param sorting custom sorting, null for the default one
     * @param completeParams search params (custom params filled with the defaults)
     * @param ctx department to search on
     * @param cacheMode how long the result may be taken from cache
     *
     * @return result of search with all required data and metadata
     */
    public abstract InternalSearchResult<ITEM, PARAMS, PAGING> loadResult(PAGING paging, @Nullable SortingItem sorting, PARAMS completeParams, Department ctx, CacheMode cacheMode);

    public void fetch(PARAMS customParams, PAGING paging, UserAuthentication currentAuth, Department ctx, CacheMode cacheMode) {
        fetch(paging, null, customParams, currentAuth, ctx, cacheMode);
    }

    @Override
    public void fetch(PAGING paging, @Nullable SortingItem sorting, PARAMS customParams, UserAuthentication currentAuth, Department ctx, CacheMode cacheMode) {
        // Custom params override the defaults; without defaults the custom params are used as
        // given.
        if (defaultDynamicParams != null) {
            customParams = defaultDynamicParams.overwriteWith(customParams);
        }
        if (!intersectingConstraints.isEmpty()) {
            @SuppressWarnings("unchecked")
            PARAMS constrained = (PARAMS) customParams.copy();
            intersectingConstraints.forEach(constraint -> constraint.accept(constrained));
            customParams = constrained;
        }
        if (sorting == null) {
            sorting = defaultSorting;
        }
        PARAMS completeParams = defaultParams != null ? defaultParams.overwriteWith(customParams) : customParams;

        TimeMeter tm = TimeMeter.start();
        InternalSearchResult<ITEM, PARAMS, PAGING> result = loadResult(paging, sorting, completeParams, ctx, cacheMode);

        // The result is replaced on each fetch; getLastResult returns null until the first fetch.
        this.lastResult = PagedSearchResult.of(result, tm.elapsedDuration());
        this.lastDynamicParams = customParams;
        this.lastSorting = sorting;
        this.lastCompleteParams = completeParams;

        log.info("Fetched {} items (page {}, total {}) in {} by {}",
                lastResult.numberOfElements(),
                lastResult.pageNumber(),
                lastResult.totalElements(),
                DateUtils.toHumanReadableDuration(lastResult.duration()),
                completeParams
        );
    }

    @Override
    public PagedSearchResult<ITEM, PAGING> getLastResult() {
        return lastResult;
    }

    @Override
    public PARAMS getLastDynamicParams() {
        return lastDynamicParams;
    }

    @Override
    public PARAMS getLastCompleteParams() {
        return lastCompleteParams;
    }

    @Override
    public void close() {
        // nothing
    }

    @Override
    public UUID getId() {
        return id;
    }
}
