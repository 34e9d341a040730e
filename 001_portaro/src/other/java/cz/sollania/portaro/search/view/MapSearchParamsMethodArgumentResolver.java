/*
 * Lets Spring MVC handler methods take a MapBackedParams argument built from the request
 * parameters. supportsParameter selects the argument, and resolveArgument copies the parameter map
 * into lists and hands it to the converter.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.MapToMapSearchParamsConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@RequiredArgsConstructor
public class MapSearchParamsMethodArgumentResolver implements HandlerMethodArgumentResolver {

  @NonNull
  private final MapToMapSearchParamsConverter mapToMapSearchParamsConverter;

  @Override
  public boolean supportsParameter(MethodParameter parameter) {
    // Exact class comparison: a parameter declared as a subtype or supertype of MapBackedParams is
    // not matched.
    return parameter.getParameterType() == MapBackedParams.class;
  }

  @Override
  public Object resolveArgument(@NonNull MethodParameter param, ModelAndViewContainer mavContainer, NativeWebRequest request, WebDataBinderFactory binderFactory) {
    // Each String[] value becomes a fixed-size list view through Arrays.asList. Keys come from a
    // map, so toMap sees no duplicates. A parameter given twice, as ?a=1&a=2, yields a -> [1, 2].
    Map<String, List<String>> params = request.getParameterMap().entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> Arrays.asList(e.getValue())));
    return mapToMapSearchParamsConverter.queryParamsToSearchParams(params);
  }

}
