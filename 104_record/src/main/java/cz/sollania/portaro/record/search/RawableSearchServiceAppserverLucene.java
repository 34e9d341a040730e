/*
 * Runs a query string against the appserver search engine and maps the response into a
 * LuceneSearchResult. Subclasses decide which query to run in search and then call
 * searchWithQuery, which times the engine call and hands the response to the nested converter. The
 * converter turns the response content strings into records through the caller's converter. It
 * drops facets that have no keys and gives each remaining facet an editor: a year-range editor
 * when the datatype is "ROK", otherwise a multiple-choice editor over the facet's keys.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.ConversionException;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.datatype.DatatypableStringConverter;
import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.range.RangeValueEditor;
import cz.sollania.portaro.form.editor2.range.RangeValueEditorOptions;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.SearchProcess;
import cz.sollania.portaro.search.lucene.Facet;
import cz.sollania.portaro.search.lucene.FacetKey;
import cz.sollania.portaro.search.lucene.LuceneSearchResult;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.Range;
import org.springframework.core.convert.converter.Converter;

import static java.util.Objects.requireNonNull;

@Slf4j
@RequiredArgsConstructor
public abstract class RawableSearchServiceAppserverLucene implements RawableSearchService<LuceneSearchResult<Record, MapBackedParams>, MapBackedParams, Record> {
    
    @NonNull
    private final AppserverSearchEngine appserverSearchEngine;
    @NonNull
    private final ResponseToSearchResultConverter responseToSearchResultConverter;

    @Override
    public abstract LuceneSearchResult<Record, MapBackedParams> search(
            MapBackedParams p,
            cz.sollania.portaro.commons.object.Range range,
            Converter<List<String>, List<? extends Record>> resultListConverter,
            Department ctx);
    
    /**
     * The duration passed on covers only the engine call. tm.elapsedDuration() is evaluated as an
     * argument before mapSearchResult runs, so mapping time is not included.
     */
    protected LuceneSearchResult<Record, MapBackedParams> searchWithQuery(
            String finalQuery,
            MapBackedParams p,
            cz.sollania.portaro.commons.object.Range range,
            Converter<List<String>, List<? extends Record>> resultListConverter,
            Department ctx) {
        var tm = TimeMeter.start();
        AppserverSearchResponse response = appserverSearchEngine.search(finalQuery, p, range, ctx);
        return responseToSearchResultConverter.mapSearchResult(response, p, finalQuery, range, tm.elapsedDuration(), resultListConverter, ctx);
    }
    
    
    @RequiredArgsConstructor
    static class ResponseToSearchResultConverter {
        
        @NonNull
        private final DatatypableStringConverter datatypableStringConverter;
        @NonNull
        private final ContextualProvider<Department, Range<Integer>> documentYearExtremeRangeProvider;
        
        public LuceneSearchResult<Record, MapBackedParams> mapSearchResult(AppserverSearchResponse response,
                MapBackedParams p,
                String usedRawQuery,
                cz.sollania.portaro.commons.object.Range range,
                @NonNull Duration duration,
                Converter<List<String>, List<? extends Record>> resultListConverter,
                @NonNull Department ctx) {
            // If the caller's converter returns null, requireNonNull fails here with a
            // NullPointerException instead of building a result with null content.
            List<? extends Record> content = requireNonNull( resultListConverter.convert(response.getContent()) );
            // Facets whose key list is empty are removed; the remaining facets keep the response
            // order. An empty facet list in the response yields an empty facet list in the result.
            var notEmptyFacets = response.getFacets().stream()
                    .filter(facetDto -> !facetDto.getKeys().isEmpty())
                    .map(facetDto -> mapFacet(facetDto, ctx))
                    .toList();
            LuceneSearchResult<Record, MapBackedParams> result = new LuceneSearchResult<>((List<Record>) content, response.getTotalElements(), p,
                    range, duration,
                    notEmptyFacets, usedRawQuery);
            // Records this single query. The multi-try subclass replaces this process with its
            // own, which holds one entry per query it sent.
            result.setSearchProcess( new SearchProcess().addSearchedQuery(p) );
            return result;
        }

        private Facet mapFacet(AppserverSearchResponse.FacetDto facetDto, @NonNull Department ctx) {
            List<FacetKey> facetKeys = facetDto.getKeys().stream()
                    .map(facetKeyDto -> mapFacetKey(facetKeyDto, Datatype.scalar(facetDto.getDatatype())))
                    .collect(Collectors.toList());
            ValueEditor editor;
            // A null datatype takes the else branch, because "ROK".equals(null) is false.
            if ("ROK".equals(facetDto.getDatatype())) {
                // The range editor's bounds come from the department's year extremes, not from the
                // facet key values.
                editor = createRangeValueEditor(facetKeys, ctx);
            } else {
                editor = createAcceptableValueEditor(facetKeys);
            }
            return new Facet(facetDto.getId(), editor);
        }
    
        private FacetKey mapFacetKey(AppserverSearchResponse.FacetKeyDto facetKeyDto, final ScalarDatatype facetDatatype) {
            String keyValue = facetKeyDto.getValue();
            // The raw key as native text is the default label. It is replaced only when conversion
            // yields a Labeled value; any other converted value keeps the raw text.
            Text text = Texts.ofNative(keyValue);
            try {
                var keyRichValue = datatypableStringConverter.convertFromSimpleTypePreservingStructure(keyValue, facetDatatype);
                if ( keyRichValue instanceof Labeled l ) {
                    text = l.getText();
                }
            } catch (Exception e) {
                throw new ConversionException("Cannot convert facet key '%s' to datatype %s".formatted(keyValue, facetDatatype), e);
            }
            // The raw key string is passed as both of the first two arguments; the count comes
            // straight from the response.
            return new FacetKey(keyValue, keyValue, text, facetKeyDto.getCount());
        }

        private MultipleAcceptableValueEditor<FacetKey> createAcceptableValueEditor(List<FacetKey> keys) {
            return MultipleAcceptableValueEditor.getEmptyEditor(keys);
        }
        
        private RangeValueEditor createRangeValueEditor(@NonNull List<FacetKey> keys, @NonNull Department ctx) {
            var yearRange = documentYearExtremeRangeProvider.getOn(ctx);
            // The year range's minimum and maximum serve both as the editor bounds and as the
            // two-entry list. For example, a range of 1900 to 2024 gives bounds 1900 and 2024 and
            // the list [1900, 2024].
            return RangeValueEditor.getEmptyEditor().withOptions(
                    new RangeValueEditorOptions(true, false,
                            yearRange.getMinimum(), yearRange.getMaximum(), null,
                            List.of(yearRange.getMinimum(), yearRange.getMaximum())
            ) );
        }

    }
    
    
}
