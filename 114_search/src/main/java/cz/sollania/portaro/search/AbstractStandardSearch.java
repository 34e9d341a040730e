package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.department.Department;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Basic implementation of {@link Search}
 *
 * @param <ITEM> type of result item
 */
@Slf4j
public abstract class AbstractStandardSearch<PARAMS extends DefaultSettableSearchParams, ITEM> implements Search<PARAMS, ITEM>, Serializable {

    /** Feature for enabling sorting of search results */
    public static final String FEATURE_SORTING = "sorting";
    /** Feature for enabling changing of page size */
    public static final String FEATURE_PAGE_SIZE_CHANGING = "pageSizeChanging";
    /** Feature for faceting (changing of parameter for search) */
    public static final String FEATURE_FACETING = "faceting";
    /** Feature for enabling alphabetical facets */
    public static final String FEATURE_ALPHABET = "alphabet";

    /**
     * Random per instance, so each search keeps its own identity for its whole life.
     */
    private final UUID id = UUID.randomUUID();

    protected DefaultGettableSearchParams defaultParams;

    private PagedParameteredResult<? extends ITEM, PARAMS> result;
    @Getter
    private final Date date = new Date();

    @Getter
    private final Set<String> features = new HashSet<>();

    public AbstractStandardSearch<PARAMS, ITEM> withDefaultParams(DefaultGettableSearchParams defaultParams) {
        this.defaultParams = defaultParams;
        return this;
    }

    /**
     * Adding an existing feature or removing a missing one does nothing, so these calls may be
     * repeated.
     */
    private AbstractStandardSearch<PARAMS, ITEM> feature(String feature, boolean enabled) {
        if(enabled)
            features.add(feature);
        else
            features.remove(feature);
        return this;
    }

    public AbstractStandardSearch<PARAMS, ITEM> sortable(boolean sortable) {
        return feature(FEATURE_SORTING, sortable);
    }
    public AbstractStandardSearch<PARAMS, ITEM> pageSizeChangeable(boolean pageSizeChangeable) {
        return feature(FEATURE_PAGE_SIZE_CHANGING, pageSizeChangeable);
    }
    public AbstractStandardSearch<PARAMS, ITEM> facetable(boolean facetable) {
        return feature(FEATURE_FACETING, facetable);
    }
    public AbstractStandardSearch<PARAMS, ITEM> alphabetic(boolean alphabetic) {
        return feature(FEATURE_ALPHABET, alphabetic);
    }

    /**
     * Implementation of getting result for fetch call.
     *
     * @param params search params of search
     * @param range range used in search
     * @param department department to search on
     *
     * @return result of search with all required data and metadata
     */
    protected abstract PagedParameteredResult<? extends ITEM, PARAMS> getResult(PARAMS params, Range range, Department department);

    @Override
    public void fetch(PARAMS customParams, Range range, Department department) {
        // Custom params override the defaults; without defaults the custom params are used as
        // given.
        PARAMS actualParams = defaultParams != null ? defaultParams.overwriteWith(customParams) : customParams;

        // The result is replaced on each fetch; getResult returns null until the first fetch.
        this.result = getResult(actualParams, range, department);

        // Logging at info level includes the whole page content on every fetch.
        log.info("Fetched {} items (page {}/{}) in {} by {} (content: {})",
                result.getNumberOfElements(),
                result.getPageNumber(),
                result.getTotalPages(),
                DateUtils.toHumanReadableDuration(result.getDuration()),
                actualParams,
                result.getContent()
        );
    }

    @Override
    public PagedParameteredResult<? extends ITEM, PARAMS> getResult() {
        return result;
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
