package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;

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
    private static class NumbersLoader implements PageSearchLoader<MapBackedParams, Integer> {
        final List<Integer> all;
        final AtomicInteger countQueries = new AtomicInteger();

        NumbersLoader(int size) {
            all = IntStream.rangeClosed(1, size).boxed().toList();
        }

        @Override
        public List<Integer> getPage(MapBackedParams params, Range range) {
            return range.applyTo(all);
        }

        @Override
        public int getTotalElements(MapBackedParams params) {
            countQueries.incrementAndGet();
            return all.size();
        }
    }

    @Test
    void pagesOfSearchResultAndTheirTotals() {
        NumbersLoader loader = new NumbersLoader(25);
        PageSearchLoaderSearch<MapBackedParams, Integer> search = new PageSearchLoaderSearch<>(loader);

        search.fetch(MapBackedParams.createEmpty(), Range.of(3, 10), null);
        PagedParameteredResult<? extends Integer, MapBackedParams> result = search.getResult();
        assertEquals(List.of(21, 22, 23, 24, 25), result.getContent());
        assertEquals(25, result.getTotalElements());
        assertEquals(3, result.getTotalPages());
        assertTrue(result.isLast());
        assertFalse(result.isFirst());

        // short first page holds everything, so no count query is needed
        NumbersLoader smallLoader = new NumbersLoader(7);
        PageSearchLoaderSearch<MapBackedParams, Integer> smallSearch = new PageSearchLoaderSearch<>(smallLoader);
        smallSearch.fetch(MapBackedParams.createEmpty(), Range.forFirstPage(10), null);
        assertEquals(7, smallSearch.getResult().getTotalElements());
        assertEquals(1, smallSearch.getResult().getTotalPages());
        assertEquals(0, smallLoader.countQueries.get());
    }

    @Test
    void iteratingProxyWalksAllPages() {
        IteratableSearchProxy<MapBackedParams, Integer> proxy = new IteratableSearchProxy<>(
                new PageSearchLoaderSearch<>(new NumbersLoader(25)), MapBackedParams.createEmpty(), null);
        assertEquals(-1, proxy.getTotalPages());

        int pages = 0;
        while (proxy.hasNextPage()) {
            proxy.fetchNextPage();
            pages++;
        }
        assertEquals(3, pages);
        assertEquals(3, proxy.getLastPageNumber());
        assertThrows(IllegalStateException.class, proxy::fetchNextPage);
    }

    @Test
    void parameterizedLoaderGetsMaxOneItem() {
        ParameterizedSearchLoader<MapBackedParams, Integer> oneItem = new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty, new NumbersLoader(1));
        assertEquals(1, oneItem.getMaxOne(p -> {}).orElseThrow());

        ParameterizedSearchLoader<MapBackedParams, Integer> twoItems = new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty, new NumbersLoader(2));
        assertThrows(MoreThanOneItemFoundException.class, () -> twoItems.getMaxOne(p -> {}));

        ParameterizedSearchLoader<MapBackedParams, Integer> none = new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty, new NumbersLoader(0));
        assertTrue(none.getMaxOne(p -> {}).isEmpty());
    }

    @Test
    void customParamsOverwriteDefaultParams() {
        MapBackedParams defaults = MapBackedParams.build(p -> {
            p.set(CoreSearchParams.TYPE, "document");
            p.set(CoreSearchParams.Q, "default");
        });
        MapBackedParams custom = MapBackedParams.build(p -> p.set(CoreSearchParams.Q, "capek"));

        MapBackedParams actual = defaults.overwriteWith(custom);
        assertEquals("capek", actual.get(CoreSearchParams.Q));
        assertEquals("document", actual.get(CoreSearchParams.TYPE));
        assertFalse(custom.has(CoreSearchParams.TYPE), "custom params stay unchanged");
        assertEquals(false, actual.get(CoreSearchParams.INCLUDE_DRAFT), "property default");
        assertFalse(actual.has(CoreSearchParams.INCLUDE_DRAFT));
    }
}
