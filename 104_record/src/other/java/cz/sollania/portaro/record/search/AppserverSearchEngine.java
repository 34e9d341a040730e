/*
 * Runs a Lucene query on the appserver by posting a "hled" XML request to PATH, then maps the XML
 * reply into an AppserverSearchResponse of record ids, a total count and optional facets. search
 * builds the request through createElem from the query, paging range, sorting and facet settings
 * resolved for the department. It sends the request through MappingAppserverService with a
 * ResponseHandler for replies and an ErrorHandler that turns a parse failure into
 * IncorrectLuceneQueryException. It then checks that the reply holds no more ids than the page
 * size. Facet requests echo back keys already selected, read from the facet restriction via
 * termToMatcher.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.XmlFormatter;
import cz.sollania.portaro.appserver.mapping.AppserverErrorChain;
import cz.sollania.portaro.appserver.mapping.AppserverErrorHandler;
import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.oxm.AppserverTag;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.StringToStringListConverter;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.record.search.AppserverSearchResponse.FacetDto;
import cz.sollania.portaro.record.search.AppserverSearchResponse.FacetKeyDto;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.BasicSearchField;
import cz.sollania.portaro.search.lucene.FacetKeyIdentified;
import cz.sollania.portaro.search.lucene.IncorrectLuceneQueryException;
import cz.sollania.portaro.search.lucene.QueryNotExistsException;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Between;
import cz.sollania.portaro.search.restriction.matcher.In;
import cz.sollania.portaro.search.restriction.matcher.SearchMatcher;
import cz.sollania.portaro.search.sorting.Sorting;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.jdom2.Document;
import org.jdom2.Element;
import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

import static cz.sollania.portaro.commons.util.ListUtil.hasLength;
import static cz.sollania.portaro.commons.util.ObjectUtil.firstNotNull;
import static cz.sollania.portaro.commons.util.StringUtil.isNullOrEmpty;
import static cz.sollania.portaro.commons.util.StringUtil.listToStringOfIds;
import static cz.sollania.portaro.search.CoreSearchParams.FACETS_ENABLED;
import static cz.sollania.portaro.search.CoreSearchParams.FACET_RESTRICTION;
import static cz.sollania.portaro.search.CoreSearchParams.SORTING;
import static java.lang.Integer.parseInt;

@Slf4j
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class AppserverSearchEngine {

    public static final String PATH = "/hled";

    private static final String SEARCH_ID = "id";
    private static final String IDS = "IDS";
    private static final String TOTAL = "TOTAL";

    /**
     * Element and attribute names shared by request building and response parsing: FACETS holds
     * FACET elements, whose KEYWORD children carry value, count and selected attributes.
     */
    private static final String FACETS = "FACETS";
    private static final String FACET = "FACET";
    private static final String FACET_ID = "id";
    private static final String KEYWORD = "KEYWORD";
    private static final String FACET_DATATYPE = "datatype";
    private static final String KEY_VALUE = "value";
    private static final String KEY_COUNT = "count";
    private static final String KEY_SELECTED = "selected";

    private static final String PARAM_DEPARTMENTS = "departments";

    @NonNull
    MappingAppserverService mappingAppserver;
    @NonNull
    ContextualProvider<Department, List<String>> desiredFacetsProvider;
    @NonNull
    ContextualProvider<Department, Integer> maxNumberOfFacetKeysProvider;
    @NonNull
    DepartmentAccessor departmentAccessor;

    public AppserverSearchResponse search(
        String generatedLuceneQuery, MapBackedParams params, Range range, Department ctx
    ) {
        // A null or empty query is rejected before any request is built or sent.
        if (isNullOrEmpty(generatedLuceneQuery)) throw new QueryNotExistsException();

        final AppserverTag elem = createElem(
            generatedLuceneQuery,
            params.get(SORTING),
            ObjectUtil.isTrue(params.get(FACETS_ENABLED)),
            params.get(FACET_RESTRICTION),
            range,
            desiredFacetsProvider.getOn(ctx),
            maxNumberOfFacetKeysProvider.getOn(ctx),
            ctx
        );

        final AppserverSearchResponse result = mappingAppserver.call(
            XmlAppserverRequest.byPost(PATH, elem),
            new ResponseHandler(),
            new ErrorHandler<>(generatedLuceneQuery)
        );

        // Fails with IllegalArgumentException when the appserver returns more ids than the
        // requested page size; the message, built lazily by the supplier, embeds the request and
        // the pretty-printed response. Fewer ids, as on a last page, pass.
        Assert.isTrue(
            range.getPageSize() >= result.getContent().size(),
            () -> """
                Appserver requested for page size %s, but returned %s records.
                Request
                %s,
                Response
                %s""".formatted(range.getPageSize(), result.getContent().size(), elem, result.getRawAppserverResponse())
        );

        log.info("Found total {} items after search by:\n{}\nGenerated lucene query:\n{}",
            result.getTotalElements(), params, generatedLuceneQuery
        );

        return result;
    }

    private AppserverTag createElem(
        String generatedLuceneQuery,
        @Nullable Sorting sorting,
        boolean facetsEnabled,
        @Nullable Restriction<BasicSearchField> facetRestriction,
        Range range,
        List<String> desiredFacets,
        Integer maxNumberOfFacetKeys,
        Department ctx
    ) {
        // diacritic and prefix are always sent as false and true. RANGE carries both page bounds
        // inclusively, so from 11 to 20 asks for ten records.
        final AppserverTag elem = AppserverTag.group("hled")
            .withParam("diacritic", "false")
            .withParam("prefix", "true")
            .addChild("QUERY", generatedLuceneQuery)
            .addChild(AppserverTag.group("RANGE")
                .withParam("from", range.getInclusiveFrom())
                .withParam("to", range.getInclusiveTo())
            );

        // A default sorting sends no SORT element at all, leaving order to the appserver.
        if(sorting != null && !sorting.isDefault()) {
            elem.addChild(AppserverTag.group("SORT")
                .withParam("field", sorting.getField())
                .withParam("order", sorting.isAsc() ? "asc" : "desc")
            );
        }


        // Facets are requested only when the FACETS_ENABLED param is true and the desired facet
        // list passes hasLength.
        if(facetsEnabled && hasLength(desiredFacets)) {
            AppserverTag facetsElem = AppserverTag.group(FACETS)
                .withParam(PARAM_DEPARTMENTS, listToStringOfIds(departmentAccessor.getAllSubdepartmentsIncludingThis(ctx), ","));
            elem.addChild(facetsElem);

            for (String desiredFacet : desiredFacets) {
                AppserverTag facetElem = AppserverTag.group(FACET)
                    .withParam(FACET_ID, desiredFacet)
                    .withParam("limit", maxNumberOfFacetKeys);

                facetsElem.addChild(facetElem);

                // A null restriction becomes an empty Conjunction, which adds no selected
                // keywords; any other restriction type makes the Assert throw
                // IllegalArgumentException.
                facetRestriction = firstNotNull(facetRestriction, new Conjunction());
                Assert.isInstanceOf(Conjunction.class, facetRestriction);
                final Conjunction facetConjunction = (Conjunction) facetRestriction;
                // already selected keys of this facet are sent as selected keywords
                facetConjunction.getItems().stream()
                    .filter(selectedFacetKeyTerm -> selectedFacetKeyTerm.getField().getId().equals(desiredFacet))
                    .map(this::termToMatcher)
                    .flatMap(selectedFacetKeyTerm -> selectedFacetKeyTerm.getValue().stream())
                    .forEach(selectedFacetKey ->
                        facetElem.addChild(AppserverTag.group(KEYWORD)
                            .withParam(KEY_VALUE, selectedFacetKey)
                            .withParam(KEY_SELECTED, "true")
                        )
                    );
            }
        }
        return elem;
    }

    private In termToMatcher(Term<BasicSearchField> term) {
        final SearchMatcher matcher = term.getMatcher();
        // For field REZS_ROK a Between matcher is expanded to one key per integer in its closed
        // range, e.g. 2001..2003 becomes keys "2001", "2002" and "2003". Every other matcher is
        // cast to In, so another matcher type throws ClassCastException.
        if(matcher instanceof Between && "REZS_ROK".equals(term.getField().getId())) {
            final Between betweenMatcher = (Between) matcher;
            final List<FacetKeyIdentified> values = IntStream.rangeClosed((int)betweenMatcher.getFrom(), (int)betweenMatcher.getTo())
                .boxed()
                .map(Integer::toUnsignedString)
                .map(FacetKeyIdentified::new)
                .collect(Collectors.toList());
            return new In(values);
        }
        return (In) matcher;
    }

    /**
     * Maps a successful hled reply: TOTAL as the total count, IDS split on ";" into record ids,
     * and the optional FACETS into FacetDto lists. The whole document is also kept pretty-printed
     * so the page-size check can report it.
     */
    private static class ResponseHandler implements AppserverResponseHandler<AppserverSearchResponse> {

        @NonNull
        private final Converter<String, @NonNull List<String>> resultIdsConverter = new StringToStringListConverter(";").throwOnBlankItems();

        @Override
        public AppserverSearchResponse mapResponse(Document document) {
            final Element hledElement = document.getRootElement();

            // JDOM returns null for a missing TOTAL child, so a missing or non-numeric total makes
            // parseInt throw NumberFormatException.
            Integer totalElements = parseInt(hledElement.getChildTextTrim(TOTAL));

            String idsString = hledElement.getChildTextTrim(IDS);
            List<String> content = resultIdsConverter.convert(idsString);

            List<FacetDto> facets = List.of();
            // A reply without FACETS yields an empty facet list rather than null.
            final Element facetsElement = hledElement.getChild(FACETS);
            if(facetsElement != null) {
                facets = ListUtil.convert(facetsElement.getChildren(FACET), element -> mapFacet(element));
            }

            final String rawAppserverResponse = new XmlFormatter().tryConvertToPrettyString(document);

            return new AppserverSearchResponse(totalElements, content, facets, rawAppserverResponse);
        }

        private FacetDto mapFacet(Element facetElement) {
            String facetId = facetElement.getAttributeValue(FACET_ID);
            String facetDatatype = facetElement.getAttributeValue(FACET_DATATYPE);
            List<FacetKeyDto> keys = ListUtil.convert(facetElement.getChildren(KEYWORD), element -> mapFacetKey(element));
            return new FacetDto(facetId, facetDatatype, keys);
        }

        private FacetKeyDto mapFacetKey(Element keywordElement) {
            String keyValue = keywordElement.getAttributeValue(KEY_VALUE);
            // count is optional: when the attribute is absent the key's count is null, otherwise
            // it must parse as an int.
            Integer keyCount = Optional.ofNullable(keywordElement.getAttributeValue(KEY_COUNT))
                    .map(Integer::parseInt)
                    .orElse(null);
            return new FacetKeyDto(keyValue, keyCount);
        }

    }

    /**
     * Turns an appserver error whose message mentions ParseException into
     * IncorrectLuceneQueryException carrying the query that was sent. Any other error is passed
     * down the chain unchanged.
     */
    @AllArgsConstructor
    private static class ErrorHandler<E> implements AppserverErrorHandler<E> {

        @NonNull
        private final String finalLuceneQuery;

        @Override
        public E handleError(int errorNumber, String errorMessage, Document xml, AppserverErrorChain<E> chain) {
            if(errorMessage.contains("ParseException")) {
                throw new IncorrectLuceneQueryException(finalLuceneQuery);
            }
            return chain.next(errorNumber, errorMessage, xml);
        }
    }
}
