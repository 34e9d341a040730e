package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Search executor working with given {@link PageSearchLoader loader}.
 * It knows how to fetch page content and total elements.
 *
 * @param <PARAMS> Type of search parameters.
 * @param <ITEM>   Type of item resulting from query.
 */
@RequiredArgsConstructor
@Slf4j
public class PageSearchLoaderSearch<PARAMS extends DefaultSettableSearchParams, ITEM> extends AbstractStandardSearch<PARAMS, ITEM> {

    /**
     * Cached total; -1 means not yet computed. It is kept across calls, so later searches on this
     * instance reuse the first total even with other params.
     */
    private int totalElements = -1;

    @NonNull
    private final PageSearchLoader<PARAMS, ITEM> loader;

    @Override
    protected PagedParameteredResult<ITEM, PARAMS> getResult(PARAMS params, Range range, Department context) {
        TimeMeter tm = TimeMeter.start();

        List<ITEM> content = getPageItems(params, range);

        if (totalElements == -1) {
            totalElements = getTotalElements(params, range, content);
        }

        return new SimplePagedResult<>(content, totalElements, params, range, tm.elapsedDuration());
    }

    private List<ITEM> getPageItems(PARAMS params, Range range) {
        TimeMeter tm = TimeMeter.start();
        List<ITEM> content = loader.getPage(params, range);
        log.debug("Page content fetching by {} with page size {} took {}", this.getClass().getSimpleName(), range.getPageSize(), tm.elapsedTimeString());

        return content;
    }

    private int getTotalElements(PARAMS params, Range range, List<ITEM> content) {
        // A short first page holds everything, so its size is the total and the count query is
        // skipped; e.g. page 1, size 10, 7 items gives 7.
        if (content.size() < range.getPageSize() && range.getPageNumber() == 1) {
            return content.size();
        }

        TimeMeter tm = TimeMeter.start();
        int totalElements = loader.getTotalElements(params);
        log.debug("Total elements fetching by {} took {}", this.getClass().getSimpleName(), tm.elapsedTimeString());

        return totalElements;
    }

}
