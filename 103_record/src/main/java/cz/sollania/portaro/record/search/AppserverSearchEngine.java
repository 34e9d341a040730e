/*
 * Sends a Lucene search to the appserver as an XML request posted to /hled and reads back the ids,
 * the total count and the facets. search builds the request through createElem, which adds the
 * query, the requested range, an optional sort and, when facets are on, a FACETS block listing
 * each desired facet with the keys to mark as selected. ResponseHandler turns the XML answer into
 * an AppserverSearchResponse. ErrorHandler turns query parse errors into
 * IncorrectLuceneQueryException.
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
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.BasicSearchField;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.lucene.FacetKeyIdentified;
import cz.sollania.portaro.search.lucene.IncorrectLuceneQueryException;
import cz.sollania.portaro.search.lucene.QueryNotExistsException;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Between;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.In;
import cz.sollania.portaro.search.restriction.matcher.SearchMatcher;
import cz.sollania.portaro.search.restriction.serialize.lucene.LocalDateToFacetValueConverter;
import cz.sollania.portaro.search.sorting.SortFieldsBySearchFieldLoader;
import cz.sollania.portaro.sorting.SortingItem;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

import static cz.sollania.portaro.commons.util.ObjectUtil.firstNotNull;
import static cz.sollania.portaro.commons.util.ObjectUtil.isTrue;
import static cz.sollania.portaro.commons.util.StringUtil.isNullOrEmpty;
import static cz.sollania.portaro.search.lucene.InvalidSearchPageResponseException.assertValidResponseElementsCount;

@Slf4j
@RequiredArgsConstructor
public class AppserverSearchEngine {

    public static final String PATH = "/hled";
    /**
     * Element and attribute names of the appserver XML. FACETS, FACET, KEYWORD, id and value
     * appear both in the request built here and in the response parsed by ResponseHandler.
     */
    private static final String IDS = "IDS";
    private static final String TOTAL = "TOTAL";
    private static final String FACETS = "FACETS";
    private static final String FACET = "FACET";
    private static final String FACET_ID = "id";
    private static final String KEYWORD = "KEYWORD";
    private static final String FACET_DATATYPE = "datatype";
    private static final String KEY_VALUE = "value";
    private static final String KEY_COUNT = "count";
    private static final String KEY_SELECTED = "selected";
    private static final String KEY_LIMIT = "limit";
    private static final String PARAM_DEPARTMENTS = "departments";

    @NonNull
    private final MappingAppserverService mappingAppserver;
    /**
     * Facet ids to request for the given department. An empty list means no facets are sent even
     * when the parameters enable them.
     */
    @NonNull
    private final ContextualProvider<Department, List<String>> desiredFacetsProvider;
    /**
     * Maximum number of keys per facet, sent as the limit attribute of every FACET element.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> maxNumberOfFacetKeysProvider;
    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;
    @NonNull
    private final SortFieldsBySearchFieldLoader<String> luceneSortFieldLoader;
    /**
     * Initialised in place, so the Lombok constructor does not take it as an argument. It formats
     * LocalDate facet values for the request.
     */
    @NonNull
    private final LocalDateToFacetValueConverter facetLocalDateToStringConverter = new LocalDateToFacetValueConverter();


    /**
     * Rejects a null or empty query before any request is made. Facets are requested only when
     * FACETS_ENABLED is true. FACET_RESTRICTION supplies the keys to mark as selected, and the
     * facet list and key limit are resolved for the context department.
     */
    public AppserverSearchResponse search(String generatedLuceneQuery, MapBackedParams params, Range range, SortingItem sorting, Department ctx) {
        if (isNullOrEmpty(generatedLuceneQuery)) {
            throw new QueryNotExistsException();
        }
        AppserverTag elem = createElem(generatedLuceneQuery,
                sorting,
                isTrue(params.get(CoreSearchParams.FACETS_ENABLED)),
                params.get(CoreSearchParams.FACET_RESTRICTION),
                range,
                desiredFacetsProvider.getOn(ctx),
                maxNumberOfFacetKeysProvider.getOn(ctx),
                ctx);
        // Posts the element to PATH. A new ResponseHandler parses a normal answer, and an
        // ErrorHandler holding the query deals with appserver errors.
        AppserverSearchResponse result = mappingAppserver.call(
                XmlAppserverRequest.byPost(PATH, elem),
                new ResponseHandler(),
                new ErrorHandler(generatedLuceneQuery)
        );
        // Checks the count of returned ids against the range and the reported total before the
        // result is used. The request text and the raw response XML are passed along with them.
        assertValidResponseElementsCount(range, result.content().size(), result.totalElements(), String.valueOf(elem), result.rawAppserverResponse());
        log.info("Found total {} items after search by:\n{}\nGenerated lucene query:\n{}", result.totalElements(), params, generatedLuceneQuery);
        return result;
    }

    private AppserverTag createElem(String generatedLuceneQuery,
                                    @Nullable SortingItem sorting,
                                    boolean facetsEnabled,
                                    @Nullable Restriction<BasicSearchField> facetRestriction,
                                    Range range,
                                    List<String> desiredFacets,
                                    Integer maxNumberOfFacetKeys,
                                    Department ctx) {
        // Root hled element with diacritic=false and prefix=true, the query text in QUERY, and
        // RANGE carrying the inclusive from and to bounds of the range.
        AppserverTag elem = AppserverTag.group("hled")
                .withParam("diacritic", "false")
                .withParam("prefix", "true")
                .addChild("QUERY", generatedLuceneQuery)
                .addChild(AppserverTag.group("RANGE")
                        .withParam("from", range.getInclusiveFrom())
                        .withParam("to", range.getInclusiveTo()));
        // A null or default sorting adds no SORT element. Otherwise the sorting is translated into
        // a single Lucene field name, with order asc or desc.
        if (sorting != null && !sorting.isDefault()) {
            var singleLuceneSortFieldName = luceneSortFieldLoader.convertToSearchFieldName(sorting);
            elem.addChild(AppserverTag.group("SORT")
                    .withParam("field", singleLuceneSortFieldName)
                    .withParam("order", sorting.asc() ? "asc" : "desc")
            );
        }
        // Both conditions must hold: facets are enabled and there is at least one desired facet.
        // The departments attribute lists the ids of the whole subtree of the context department,
        // joined by commas.
        if (facetsEnabled && ListUtil.hasLength(desiredFacets)) {
            AppserverTag facetsElem = AppserverTag.group(FACETS)
                    .withParam(PARAM_DEPARTMENTS, StringUtil.listToStringOfIds(departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.SUBTREE), ","));
            elem.addChild(facetsElem);
            // One FACET per desired facet id, in the provider's order, each limited to
            // maxNumberOfFacetKeys keys.
            for (String desiredFacet : desiredFacets) {
                AppserverTag facetElem = AppserverTag.group(FACET)
                        .withParam(FACET_ID, desiredFacet)
                        .withParam(KEY_LIMIT, maxNumberOfFacetKeys);
                facetsElem.addChild(facetElem);
                // A missing restriction becomes an empty Conjunction, so the facet gets no KEYWORD
                // children. A restriction that is not a Conjunction fails Spring's Assert with an
                // IllegalArgumentException.
                facetRestriction = firstNotNull(facetRestriction, new Conjunction());
                Assert.isInstanceOf(Conjunction.class, facetRestriction);
                Conjunction<BasicSearchField> facetRestriction1 = (Conjunction<BasicSearchField>) facetRestriction;
                // Each item of the conjunction is treated as a Term, and only terms on the current
                // facet's field are kept. Each kept term becomes an In, and every value of it
                // becomes a KEYWORD marked selected. For example, an Eq on facet X with value v
                // yields one KEYWORD value=v selected=true under the FACET with id X.
                facetRestriction1
                        .getItems()
                        .stream()
                        .map(item -> (Term<SearchField>) (Term<?>) item)
                        .filter(selectedFacetKeyTerm -> selectedFacetKeyTerm.field().getId().equals(desiredFacet))
                        .map(this::termToMatcher)
                        .flatMap(in -> in.value().stream())
                        .forEach(selectedFacetKey -> facetElem.addChild(AppserverTag.group(KEYWORD)
                                .withParam(KEY_VALUE, selectedFacetKey)
                                .withParam(KEY_SELECTED, "true")
                        ));
            }

        }
        return elem;
    }

    private In termToMatcher(Term<SearchField> term) {
        SearchMatcher matcher = term.matcher();
        // A Between is expanded only on the REZS_ROK field. It becomes every integer from its
        // lower bound to its inclusive upper bound, each as a decimal string, so 2019 to 2021
        // gives the three keys 2019, 2020 and 2021.
        if (matcher instanceof Between<?> betweenMatcher && "REZS_ROK".equals(term.field().getId())) {
            @SuppressWarnings("unchecked")
            Between<Integer> intBetweenMatcher = (Between<Integer>) betweenMatcher;
            List<FacetKeyIdentified> values = IntStream.rangeClosed(intBetweenMatcher.existingFrom(), intBetweenMatcher.existingInclusiveTo())
                    .boxed()
                    .map(Integer::toUnsignedString)
                    .map(FacetKeyIdentified::new)
                    .collect(Collectors.toList());
            return new In(values);
        } else if (matcher instanceof Eq eqMatcher) {
            Object value = mapFacetValueToAppserverFormat(eqMatcher.value());
            return In.ofItems(value);
        } else {
            return (In) matcher;
        }
    }

    /**
     * LocalDate values go through the facet date converter, and every other value is returned
     * unchanged.
     */
    private @Nullable Object mapFacetValueToAppserverFormat(Object matcherValue) {
        return switch (matcherValue) {
            case LocalDate localDate -> facetLocalDateToStringConverter.convert(localDate);
            default -> matcherValue;
        };
    }

    /**
     * Parses the root element of a successful answer: TOTAL as an int, IDS split on semicolons,
     * and FACETS when present.
     */
    private static class ResponseHandler implements AppserverResponseHandler<AppserverSearchResponse> {

        @NonNull
        private final Converter<String, @NonNull List<String>> resultIdsConverter = new StringToStringListConverter(";").throwOnBlankItems();

        @Override
        public AppserverSearchResponse mapResponse(Document document) {
            Element hledElement = document.getRootElement();

            // A missing or non-numeric TOTAL makes parseInt throw NumberFormatException.
            Integer totalElements = Integer.parseInt(hledElement.getChildTextTrim(TOTAL));
            String idsString = hledElement.getChildTextTrim(IDS);
            List<String> content = resultIdsConverter.convert(idsString);

            // Facets stay an empty list when the answer has no FACETS element.
            List<AppserverSearchResponse.FacetDto> facets = List.of();
            Element facetsElement = hledElement.getChild(FACETS);
            if (facetsElement != null) {
                facets = ListUtil.convert(facetsElement.getChildren(FACET), element -> mapFacet(element));
            }

            // The raw response text is the pretty-printed XML, or document.toString() when
            // formatting yields nothing.
            Optional<String> prettyResponseXml = new XmlFormatter().tryConvertToPrettyString(document);

            return new AppserverSearchResponse(totalElements, content, facets, prettyResponseXml.orElseGet(document::toString));
        }

        private AppserverSearchResponse.FacetDto mapFacet(Element facetElement) {
            String facetId = facetElement.getAttributeValue(FACET_ID);
            String facetDatatype = facetElement.getAttributeValue(FACET_DATATYPE);
            List<AppserverSearchResponse.FacetKeyDto> keys = ListUtil.convert(facetElement.getChildren(KEYWORD), element -> mapFacetKey(element));
            return new AppserverSearchResponse.FacetDto(facetId, facetDatatype, keys);
        }

        private AppserverSearchResponse.FacetKeyDto mapFacetKey(Element keywordElement) {
            String keyValue = keywordElement.getAttributeValue(KEY_VALUE);
            // The count attribute is optional. When it is absent the key count is null rather than
            // zero.
            Integer keyCount = Optional.ofNullable(keywordElement.getAttributeValue(KEY_COUNT)).map(Integer::parseInt).orElse(null);
            return new AppserverSearchResponse.FacetKeyDto(keyValue, keyCount);
        }

    }

    /**
     * Only errors whose message contains ParseException are handled here; they are rethrown as
     * IncorrectLuceneQueryException with the query that was sent. All other errors pass unchanged
     * to the next handler in the chain.
     */
    @RequiredArgsConstructor
    private static class ErrorHandler<E> implements AppserverErrorHandler<E> {

        @NonNull
        private final String finalLuceneQuery;

        public E handleError(int errorNumber, String errorMessage, Document xml, AppserverErrorChain<E> chain) {
            if (errorMessage.contains("ParseException")) {
                throw new IncorrectLuceneQueryException(finalLuceneQuery);
            }
            return chain.next(errorNumber, errorMessage, xml);
        }
    }

}
