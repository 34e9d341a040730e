package cz.sollania.portaro.record.search;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.date.StringToInstantConverter;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.datatype.DatatypableStringConverter;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.InternalSearchResult;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.lucene.Facet;
import cz.sollania.portaro.search.lucene.FacetKey;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Converts a parsed appserver search reply to a search result: the found record ids of the page,
 * the total, and the facets having keys (a facet with none offers nothing to choose), with their
 * keys labeled by their datatypes.
 */
@RequiredArgsConstructor
public class SearchResponseToSearchResultConverter {

    @NonNull
    private final DatatypableStringConverter datatypableStringConverter;
    @NonNull
    private final ByIdLoadable<ScalarDatatype, String> fallbackingScalarDatatypeLoader;
    /** Reads datetime facet keys, which the appserver sends in the Lucene date format */
    @NonNull
    private final StringToInstantConverter facetKeyInstantConverter;

    public InternalSearchResult<String, MapBackedParams, RangePaging> mapSearchResult(@NonNull AppserverSearchResponse response, @NonNull String query, @NonNull Range range) {
        RangePaging paging = new RangePaging(range);
        // The page is the last one when it reaches the total (counted in long, as forAll has the
        // largest page size).
        long itemsUpToThisPage = (long) (range.getPageNumber() - 1) * range.getPageSize() + response.content().size();
        Chunk<String, RangePaging> content = itemsUpToThisPage >= response.totalElements()
                ? Chunk.ofDefinitelyFinal(response.content())
                : Chunk.of(response.content(), paging.incrementPage());
        return new InternalSearchResult<>(content, response.totalElements(), paging, ListUtil.convert(ListUtil.filter(response.facets(), facet -> !facet.keys().isEmpty()), this::mapFacet), query);
    }

    private Facet mapFacet(AppserverSearchResponse.FacetDto facet) {
        ScalarDatatype datatype = fallbackingScalarDatatypeLoader.getById(facet.datatype());
        Text text = Texts.ofMessageCodedOrNativeOrEmptyNative("hledani.facet.%s".formatted(facet.id()), facet.id());
        return new Facet(facet.id(), text, datatype, ListUtil.convert(facet.keys(), key -> mapFacetKey(key, datatype)));
    }

    private FacetKey mapFacetKey(AppserverSearchResponse.FacetKeyDto key, ScalarDatatype datatype) {
        return new FacetKey(key.value(), resolveKeyText(key.value(), datatype), key.count());
    }

    /**
     * A key whose value converts (by its datatype) to a labeled object (e.g. a fond or a
     * department) gets that object's label; other keys are labeled by their value.
     */
    private Text resolveKeyText(String value, ScalarDatatype datatype) {
        if (CoreConstants.Datatype.DATETIME.equals(datatype)) {
            return Texts.ofNative(facetKeyInstantConverter.convert(value).toString());
        }
        Object converted = datatypableStringConverter.convertFromString(value, datatype);
        if (converted instanceof Labeled labeled) {
            return labeled.getText();
        }
        return Texts.ofNative(value);
    }
}
