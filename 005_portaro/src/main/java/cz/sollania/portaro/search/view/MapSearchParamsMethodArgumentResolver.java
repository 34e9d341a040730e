/*
 * Resolves Spring MVC handler arguments declared exactly as MapBackedParams by building them from
 * the request's query parameters. Each parameter's raw string values go through a
 * TildeNullStringToStringConverter one by one. The results are collected into a map from parameter
 * name to value list. That map is handed to MapToMapSearchParamsConverter, which produces the
 * returned argument.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.commons.convert.TildeNullStringToStringConverter;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.MapToMapSearchParamsConverter;

import java.beans.ConstructorProperties;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.core.MethodParameter;
import org.springframework.core.convert.converter.Converter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties("mapToMapSearchParamsConverter")))
public class MapSearchParamsMethodArgumentResolver implements HandlerMethodArgumentResolver {

    @NonNull
    private final MapToMapSearchParamsConverter mapToMapSearchParamsConverter;

    @NonNull
    private final Converter<@NonNull String, @Nullable String> queryParameterValueConverter
            = new TildeNullStringToStringConverter();

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Compares the class by identity, so parameters declared as a subtype or supertype of
        // MapBackedParams are left to other resolvers.
        return parameter.getParameterType() == MapBackedParams.class;
    }

    @Override
    public Object resolveArgument(@NonNull MethodParameter param, ModelAndViewContainer mavContainer, NativeWebRequest request, WebDataBinderFactory binderFactory) {

        // Keys come from the servlet parameter map and are already unique, so Collectors.toMap
        // cannot hit a duplicate-key failure here; the map loses the original parameter order.
        Map<String, List<String>> params = request.getParameterMap().entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, this::convertQueryParameterValues));

        return mapToMapSearchParamsConverter.queryParamsToSearchParams(params);
    }

    @NonNull
    private List<String> convertQueryParameterValues(Map.Entry<String, String[]> queryParameter) {
        String[] values = queryParameter.getValue();
        // Value order is kept, and Stream.toList accepts null elements, so a value the converter
        // turns into null stays in place as a null entry.
        return Arrays.stream(values)
                .map(queryParameterValueConverter::convert)
                .toList();
    }
}
