/*
 * Adapts a RawableSearchService to the standard Search contract. Each getResult call forwards the
 * params, range and department, together with the stored list converter, to the service and
 * returns the service's paged result unchanged. Only the first call on an instance that returns
 * normally writes an info summary, which is tracked by a mutable flag.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PagedParameteredResult;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.lucene.LuceneSearchResult;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

@Slf4j
@RequiredArgsConstructor
public class RawableSearch<ITEM> extends AbstractStandardSearch<MapBackedParams, ITEM> implements Search<MapBackedParams, ITEM> {
    
    @NonNull
    private final RawableSearchService<LuceneSearchResult<ITEM, MapBackedParams>, MapBackedParams, ITEM> service;
    @NonNull
    private final Converter<List<String>, List<? extends ITEM>> resultListConverter;
    
    private boolean isFirstSearch = true;

    @Override
    public PagedParameteredResult<? extends ITEM, MapBackedParams> getResult(
            MapBackedParams p, cz.sollania.portaro.commons.object.Range range, Department ctx) {
        var result = service.search(p, range, resultListConverter, ctx);
        // The attempt count read here comes from the SearchProcess that the service attached to
        // the result.
        if ( isFirstSearch && log.isInfoEnabled() ) {
            log.info( "Searched {} and found {} items after {} attempts", p, result.getTotalElements(), result.getSearchProcess().getAttemptsCount() );
        }
        isFirstSearch = false;
        return result;
    }
    
}
