/*
 * Feign interceptor that adds one named query parameter to each request. It URL-encodes the value
 * it gets from the provider at request time.
 */
package cz.sollania.portaro.integ.feign;

import cz.sollania.portaro.commons.object.Provider;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Adds one query parameter to every request of a Feign client; the value is asked for at each request.
 */
@RequiredArgsConstructor
public class QueryParameterAddingRequestInterceptor implements RequestInterceptor {

    @NonNull
    private final String parameterName;

    @NonNull
    private final Provider<String> parameterValueProvider;

    /**
     * Wraps a fixed value in a provider that always returns it.
     */
    public static QueryParameterAddingRequestInterceptor ofStaticValue(@NonNull String parameterName, @NonNull String parameterValue) {
        return new QueryParameterAddingRequestInterceptor(parameterName, () -> parameterValue);
    }

    @Override
    public void apply(RequestTemplate template) {
        // URLEncoder in UTF-8 turns a space into + and & into %26 before the value reaches the
        // template.
        template.query(parameterName, URLEncoder.encode(parameterValueProvider.get(), StandardCharsets.UTF_8));
    }
}
