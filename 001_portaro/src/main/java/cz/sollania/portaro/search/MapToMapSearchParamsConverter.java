/*
 * Turns a map of query parameter names to string value lists into typed MapBackedParams, and
 * separately reads paging from the same kind of map. queryParamsToSearchParams first validates
 * every key and only then converts anything. Keys naming a known property are converted through
 * the ConversionService and, for ImplementedJavatypedDatatypedProperty, adjusted by the property
 * itself. Keys starting with a registered prefix are then handed to that prefix's setter.
 * paramsToRange is independent of validation, so paging names must pass validation on their own to
 * survive queryParamsToSearchParams.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.function.TriConsumer;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.property.ImplementedJavatypedDatatypedProperty;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import org.jspecify.annotations.Nullable;

import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.TypeDescriptor;

@RequiredArgsConstructor
public class MapToMapSearchParamsConverter {

    @NonNull
    private final ConversionService conversionService;
    @NonNull
    private final Set<JavatypedDatatypedProperty<?>> mappableSearchParams;
    @NonNull
    private final Set<String> notMappableButAllowedQueryParams;

    /** Setters of params named with a registered prefix (e.g. "field_") */
    @NonNull
    private Map<String, TriConsumer<String, MapBackedParams, List<@Nullable String>>> prefixedParamSetters = Map.of();

    /**
     * Builds the converter from a registry; only this constructor fills prefixedParamSetters, so
     * with the generated constructor the map stays empty and every prefixed name fails validation.
     */
    public MapToMapSearchParamsConverter(@NonNull MappableSearchParamsRegistry registry, @NonNull Set<String> notMappableButAllowedQueryParams) {
        this(registry.getConversionService(), registry.getMappableSearchParams(), notMappableButAllowedQueryParams);
        this.prefixedParamSetters = registry.getPrefixedParamSetters();
    }

    /**
     * Validation runs before any conversion, so one unknown name throws before any value is
     * converted.
     */
    public MapBackedParams queryParamsToSearchParams(Map<String, List<String>> queryParams) {
        validateQueryParams(queryParams);

        MapBackedParams searchParams = MapBackedParams.createEmpty();
        // Only properties whose name is present as a key are set; absent properties stay unset in
        // the result rather than being set to null.
        mappableSearchParams.stream()
                .filter(property -> queryParams.containsKey(property.getName()))
                .forEach(property -> setQueryParamValue(queryParams, searchParams, property));
        // Every key is tested against the prefixes independently of the step above, so a name that
        // is both a property and prefixed is handled by both.
        queryParams.forEach((name, values) -> findPrefixedParamSetter(name)
                .ifPresent(setter -> setter.accept(name, searchParams, values)));
        return searchParams;
    }

    private void validateQueryParams(Map<String, List<String>> queryParams) {
        // A name is rejected only when it fails all three tests; with a "field_" prefix
        // registered, "field_245" passes while "foo" fails unless listed as allowed.
        Set<String> nonMappableAndNotAllowedQueryParams = queryParams.keySet().stream()
                .filter(queryParamName -> mappableSearchParams.stream()
                        .noneMatch(property -> property.getName().equals(queryParamName)))
                .filter(queryParamName -> !notMappableButAllowedQueryParams.contains(queryParamName))
                .filter(queryParamName -> findPrefixedParamSetter(queryParamName).isEmpty())
                .collect(Collectors.toSet());
        if (!nonMappableAndNotAllowedQueryParams.isEmpty()) {
            // All rejected names are reported at once, comma-joined in the set's iteration order.
            throw new UnsupportedOperationException("Not allowed search query parameters: %s".formatted(
                    String.join(",", nonMappableAndNotAllowedQueryParams)
            ));
        }
    }

    /**
     * Returns the first prefix the name starts with in the map's iteration order, so with
     * overlapping prefixes the winner depends on that order.
     */
    private Optional<TriConsumer<String, MapBackedParams, List<@Nullable String>>> findPrefixedParamSetter(String queryParamName) {
        return prefixedParamSetters.entrySet().stream()
                .filter(entry -> queryParamName.startsWith(entry.getKey()))
                .map(Map.Entry::getValue)
                .findFirst();
    }

    /**
     * The filter in queryParamsToSearchParams guarantees the key exists, so the looked-up list is
     * the raw value list for this property.
     */
    private <E> void setQueryParamValue(Map<String, List<String>> queryParams, MapBackedParams searchParams, JavatypedDatatypedProperty<E> property) {
        var propertyName = property.getName();
        var paramValue = queryParams.get(propertyName);
        searchParams.set(property, convertStringsToPropertyValue(property, paramValue));
    }

    @SuppressWarnings("unchecked")
    private <E> E convertStringsToPropertyValue(JavatypedDatatypedProperty<E> property, List<String> queryParamValue) {
        var javaType = property.getJavaType();
        // A non-collection, non-array target accepts at most one value; ["1","2"] for an Integer
        // property throws, while an empty list goes on to conversion.
        if (!javaType.isCollection() && !javaType.isArray() && queryParamValue.size() > 1) {
            throw new MoreThanOneItemFoundException(queryParamValue.get(0).getClass(), "single scalar");
        }

        // The whole string list is handed to the conversion service, which must reduce it to the
        // scalar or build the collection or array type.
        var convertedValue = (E) conversionService.convert(queryParamValue, TypeDescriptor.forObject(queryParamValue), javaType);
        if (property instanceof ImplementedJavatypedDatatypedProperty) {
            convertedValue = (E) ((ImplementedJavatypedDatatypedProperty) property).modifyAndCheckSetValue(convertedValue);
        }
        return convertedValue;
    }

    /**
     * Missing keys default to page 1 and size 10; {pageSize: ["25"]} gives Range(1, 25), and a
     * non-numeric value makes parseInt throw NumberFormatException.
     */
    public Range paramsToRange(Map<String, List<String>> params) {
        var pageNumber = requireMaxOneParameter(params, "pageNumber")
                .map(Integer::parseInt)
                .orElse(1);
        var pageSize = requireMaxOneParameter(params, "pageSize")
                .map(Integer::parseInt)
                .orElse(10);
        return new Range(pageNumber, pageSize);
    }

    /**
     * An absent key and a key with an empty list both yield empty, so both fall back to the
     * default.
     */
    private Optional<String> requireMaxOneParameter(Map<String, List<String>> params, String paramName) {
        if (!params.containsKey(paramName)) {
            return Optional.empty();
        }
        return requireMaxOne(params.get(paramName));
    }

    /**
     * More than one item throws; the exception is given the first item's class.
     */
    private <E> Optional<E> requireMaxOne(List<E> items) {
        if (items.size() > 1) {
            throw new MoreThanOneItemFoundException(items.get(0).getClass(), "[single]");
        }
        if (items.size() == 1) {
            return Optional.of(items.get(0));
        }
        return Optional.empty();
    }
}
