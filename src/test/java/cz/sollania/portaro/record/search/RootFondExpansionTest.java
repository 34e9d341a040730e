/*
 * Checks that the search service rewrites the root fond param into the FOND param before the inner
 * search runs. The expander turns a root fond into a list of that fond and Fond.testingPerio().
 * The two search calls run in order, so received holds the first call's params at index 0 and the
 * second call's at index 1.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.record.RecordConstants.SearchParams;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParametersConvertingSearchService;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class RootFondExpansionTest {

    @Test
    void rootFondsBecomeTheSearchedFondsAndNoneShownSearchesNoFond() {
        List<MapBackedParams> received = new ArrayList<>();
        // The inner search is a lambda that only stores the params it gets and returns a fixed
        // string, so the assertions see exactly what the converting service passed on.
        ParametersConvertingSearchService<String, MapBackedParams> search = new ParametersConvertingSearchService<String, MapBackedParams>(
                (params, range, sorting, ctx, cacheMode) -> {
                    received.add(params);
                    return "searched";
                })
                .withExpandingParam(SearchParams.ROOT_FOND, SearchParams.FOND, root -> List.of(root, Fond.testingPerio()));

        MapBackedParams shown = MapBackedParams.createEmpty();
        shown.set(SearchParams.ROOT_FOND, List.of(Fond.testingMonography()));
        search.search(shown, null, null, CacheMode.NONE);
        assertEquals(List.of(Fond.testingMonography(), Fond.testingPerio()), received.get(0).get(SearchParams.FOND));
        // The root fond param is gone after expansion, so the inner search never gets both params.
        assertFalse(received.get(0).hasNotNull(SearchParams.ROOT_FOND));

        // a user shown no fond (e.g. a new installation): the root fond param is expanded to no fond, not left for the restriction
        MapBackedParams noneShown = MapBackedParams.createEmpty();
        noneShown.set(SearchParams.ROOT_FOND, List.of());
        search.search(noneShown, null, null, CacheMode.NONE);
        // The expected value is an empty list, not null: FOND is set but lists no fond.
        assertEquals(List.of(), received.get(1).get(SearchParams.FOND));
        assertFalse(received.get(1).hasNotNull(SearchParams.ROOT_FOND));
    }
}
