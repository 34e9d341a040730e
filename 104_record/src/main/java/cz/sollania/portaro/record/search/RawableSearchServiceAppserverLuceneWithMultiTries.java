/*
 * Tries a sequence of query builders in order. Each built query is sent until one returns
 * elements, or until a builder produces the same query string as the builder just before it. The
 * last result obtained is returned carrying a SearchProcess with one entry per query actually
 * sent.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.datatype.DatatypableStringConverter;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.SearchProcess;
import cz.sollania.portaro.search.lucene.LuceneSearchResult;
import cz.sollania.portaro.search.lucene.StringQueryBuilder;

import java.util.List;

import lombok.NonNull;

import org.apache.commons.lang3.Range;
import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

public class RawableSearchServiceAppserverLuceneWithMultiTries extends RawableSearchServiceAppserverLucene {

    @NonNull
    private final List<StringQueryBuilder<MapBackedParams>> queryBuilders;
    
    public RawableSearchServiceAppserverLuceneWithMultiTries(
            @NonNull AppserverSearchEngine appserverSearchEngine,
            @NonNull DatatypableStringConverter datatypableStringConverter,
            @NonNull List<StringQueryBuilder<MapBackedParams>> queryBuilders,
            @NonNull ContextualProvider<Department, Range<Integer>> documentYearExtremeRangeProvider) {
        // The shared response converter is built here from the datatype converter and the
        // year-range provider, so callers supply only the raw collaborators.
        super(appserverSearchEngine,
                new RawableSearchServiceAppserverLucene.ResponseToSearchResultConverter(datatypableStringConverter, documentYearExtremeRangeProvider));
        this.queryBuilders = queryBuilders;
    }

    @Override
    public LuceneSearchResult<Record, MapBackedParams> search(
            MapBackedParams p,
            cz.sollania.portaro.commons.object.Range range,
            Converter<List<String>, List<? extends Record>> resultListConverter,
            Department ctx) {
        Assert.notEmpty(this.queryBuilders, "Sequence of query builders cannot be empty");
        LuceneSearchResult<Record, MapBackedParams> result = null;
        var process = new SearchProcess();
        String lastFinalQuery = null;
        for (var queryBuilder: this.queryBuilders) {
            var finalQuery = queryBuilder.buildFinalQuery(p, ctx);
            // Only the immediately preceding query is compared. Builders yielding A, B, A send
            // three searches, while A, A, B stop after the first, so B is never tried.
            if (lastFinalQuery != null && lastFinalQuery.equals(finalQuery)) {
                break;
            }
            // The entry is added before the search runs, so a query whose search throws is not
            // reflected in any returned process.
            process.addSearchedQuery(p);
            result = searchWithQuery(finalQuery, p, range, resultListConverter, ctx);
            // A result with elements ends the loop. An empty result is kept as the fallback to
            // return if no later builder finds anything.
            if (result.getNumberOfElements() > 0) {
                break;   
            }
            lastFinalQuery = finalQuery;
        }
        // Replaces the single-entry process set by the mapper, so the attempt count reflects every
        // query sent in this call.
        result.setSearchProcess(process);
        return result;
    }
    
}
