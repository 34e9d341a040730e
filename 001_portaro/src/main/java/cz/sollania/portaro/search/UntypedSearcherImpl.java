/*
 * Runs a search from a loosely typed map of parameters. The values are first flattened to string
 * lists, and the converter turns that map into MapBackedParams and a paging Range. The search
 * factory is resolved from the converted params, creates the search for the current department and
 * locale, and the search is fetched for the range before it is returned.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.convert.ObjectToStringByToStringConverter;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.factory.SearchFactory;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class UntypedSearcherImpl implements UntypedSearcher {

    @NonNull
    private final SearchFactoryResolver searchFactoryResolver;
    @NonNull
    private final MapToMapSearchParamsConverter mapToMapSearchParamsConverter;
    @NonNull
    private final Department currentDepartment;
    @NonNull
    private final Locale locale;

    @Override
    public Search<MapBackedParams, ?> search(Map<String, Object> nontypedParams) {
        Map<String, List<String>> params = convertMapValuesToStringLists(nontypedParams);

        MapBackedParams searchParams = mapToMapSearchParamsConverter.queryParamsToSearchParams(params);
        // The same string map supplies paging, but it has already passed the converter's
        // validation on the previous line, which throws on any name it does not accept.
        Range range = mapToMapSearchParamsConverter.paramsToRange(params);

        // The factory is chosen from the converted params, so the params decide what kind of
        // search is created.
        SearchFactory searchFactory = searchFactoryResolver.resolve(searchParams);
        AbstractStandardSearch<MapBackedParams, ?> search = searchFactory.createSearch(searchParams, currentDepartment, locale, List.of());
        // Fetching happens here, so callers receive a search already run for the requested range
        // and department.
        search.fetch(searchParams, range, currentDepartment);
        return search;
    }

    /**
     * A List keeps one string per element, converted element by element; any other value becomes a
     * one-element list of String.valueOf, so {"pageSize": 20} gives ["20"] and null gives
     * ["null"].
     */
    private Map<String, List<String>> convertMapValuesToStringLists(Map<String, Object> velocityParams) {
        return velocityParams.entrySet().stream()
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        entry -> {
                            var value = entry.getValue();
                            // Only List is unpacked; a Set or array falls to the else branch and
                            // becomes a single string of its whole text.
                            if (value instanceof List<?>) {
                                //noinspection unchecked
                                return ListUtil.convert(
                                        (List<Object>) value,
                                        new ObjectToStringByToStringConverter().throwingWhenNullSource()
                                );
                            } else {
                                return List.of(String.valueOf(value));
                            }
                        }
                ));
    }
}
