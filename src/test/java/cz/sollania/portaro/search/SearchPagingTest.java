/*
 * Exercises the paging path of the search layer against an in-memory loader of consecutive
 * integers. PageSearchLoaderSearch asks the loader for one page and wraps it in a range-paged
 * result with totals. IteratableSearchProxy drives such a search page by page until no next page
 * is left. ParameterizedSearchLoaderImpl builds params from a supplier and expects at most one
 * item. The loader counts its getTotalElements calls, which shows when totals are known without a
 * count query, and the last test checks how MapBackedParams merge.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SearchPagingTest {

    /** Loader of numbers 1..size, counting the count queries */
    private static class NumbersLoader implements PageSearchLoader<MapBackedParams, Integer, RangePaging> {
        final List<Integer> all;
        final AtomicInteger countQueries = new AtomicInteger();

        NumbersLoader(int size) {
            all = IntStream.rangeClosed(1, size).boxed().toList();
        }

        @Override
        public Chunk<Integer, RangePaging> getPage(RangePaging paging, SortingItem customSorting, MapBackedParams params) {
            // The range of the paging picks the slice of the list, e.g. page 3 of size 10 gives
            // numbers 21 to 25 of 25.
            List<Integer> items = paging.range().applyTo(all);
            // A page shorter than the page size is marked definitely final, while a full page
            // carries the paging of the next page. So with 20 numbers and size 10, page 2 is full
            // and still points to a page 3, which comes back empty and final.
            return items.size() < paging.pageSize() ? Chunk.ofDefinitelyFinal(items) : Chunk.of(items, paging.incrementPage());
        }

        @Override
        public int getTotalElements(MapBackedParams params) {
            // Counted so a test can check whether the search needed a count query at all.
            countQueries.incrementAndGet();
            return all.size();
        }
    }

    @Test
    void pagesOfSearchResultAndTheirTotals() {
        NumbersLoader loader = new NumbersLoader(25);
        PageSearchLoaderSearch<MapBackedParams, Integer, RangePaging> search = new PageSearchLoaderSearch<>(loader);

        // With 25 numbers and page size 10, the total pages are ceil(25/10) = 3 and page 3 is the
        // short last one.
        search.fetch(MapBackedParams.createEmpty(), RangePaging.of(3, 10), null, null, CacheMode.NONE);
        // getLastResult gives the result of the preceding fetch, and for RangePaging it is a
        // range-paged result, so the cast holds.
        RangePagedSearchResult<Integer> result = (RangePagedSearchResult<Integer>) search.getLastResult();
        assertEquals(List.of(21, 22, 23, 24, 25), result.content());
        assertEquals(25, result.totalElements());
        assertEquals(3, result.totalPages());
        assertTrue(result.isLast());
        assertFalse(result.isFirst());
        assertEquals(null, result.afterCursor(), "short page is the last chunk");

        // short first page holds everything, so no count query is needed
        NumbersLoader smallLoader = new NumbersLoader(7);
        PageSearchLoaderSearch<MapBackedParams, Integer, RangePaging> smallSearch = new PageSearchLoaderSearch<>(smallLoader);
        smallSearch.fetch(MapBackedParams.createEmpty(), RangePaging.forFirstPage(10), null, null, CacheMode.NONE);
        assertEquals(7, smallSearch.getLastResult().totalElements());
        assertEquals(1, ((RangePagedSearchResult<Integer>) smallSearch.getLastResult()).totalPages());
        // Checked after both totals were read, so neither totalElements nor totalPages ran a count
        // query.
        assertEquals(0, smallLoader.countQueries.get());
    }

    @Test
    void iteratingProxyWalksAllPages() {
        IteratableSearchProxy<MapBackedParams, Integer> proxy = new IteratableSearchProxy<>(
                new PageSearchLoaderSearch<>(new NumbersLoader(25)), MapBackedParams.createEmpty(), null, null);
        // Before any fetch the proxy knows no total and reports -1.
        assertEquals(-1, proxy.getTotalPages());

        int pages = 0;
        // hasNextPage is true before the first fetch and after each full page; the third page
        // holds 5 numbers, is final and ends the loop.
        while (proxy.hasNextPage()) {
            proxy.fetchNextPage();
            pages++;
        }
        assertEquals(3, pages);
        // Page numbers start at 1, so after three fetches the last page number is 3.
        assertEquals(3, proxy.getLastPageNumber());
        // Fetching after the final chunk throws instead of returning an empty page.
        assertThrows(IllegalStateException.class, proxy::fetchNextPage);
    }

    @Test
    void parameterizedLoaderGetsMaxOneItem() {
        // The customizer p -> {} leaves the supplied empty params unchanged, so the loader returns
        // all of its numbers.
        ParameterizedSearchLoader<MapBackedParams, Integer> oneItem = new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty, new NumbersLoader(1));
        assertEquals(1, oneItem.getMaxOne(p -> {}).orElseThrow());

        ParameterizedSearchLoader<MapBackedParams, Integer> twoItems = new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty, new NumbersLoader(2));
        // Two matches throw MoreThanOneItemFoundException instead of picking one of them.
        assertThrows(MoreThanOneItemFoundException.class, () -> twoItems.getMaxOne(p -> {}));

        ParameterizedSearchLoader<MapBackedParams, Integer> none = new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty, new NumbersLoader(0));
        // No match gives an empty Optional, not an exception.
        assertTrue(none.getMaxOne(p -> {}).isEmpty());
    }

    @Test
    void customParamsOverwriteDefaultParams() {
        MapBackedParams defaults = MapBackedParams.build(p -> {
            p.set(CoreSearchParams.TYPE, "document");
            p.set(CoreSearchParams.Q, "default");
        });
        MapBackedParams custom = MapBackedParams.build(p -> p.set(CoreSearchParams.Q, "capek"));

        // The result takes Q from custom and keeps TYPE from defaults, because that key is only in
        // the defaults.
        MapBackedParams actual = defaults.overwriteWith(custom);
        assertEquals("capek", actual.get(CoreSearchParams.Q));
        assertEquals("document", actual.get(CoreSearchParams.TYPE));
        assertFalse(custom.has(CoreSearchParams.TYPE), "custom params stay unchanged");
        // get on an unset key falls back to the default of the param definition, false for
        // INCLUDE_DRAFT, while has still reports the key as unset.
        assertEquals(false, actual.get(CoreSearchParams.INCLUDE_DRAFT), "property default");
        assertFalse(actual.has(CoreSearchParams.INCLUDE_DRAFT));
    }
}
