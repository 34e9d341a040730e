package cz.sollania.portaro.integ.feign;

import cz.sollania.portaro.commons.object.Provider;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Adds one header to every request of a Feign client; the value is asked for at each request.
 */
@RequiredArgsConstructor
public class HeaderAddingRequestInterceptor implements RequestInterceptor {

    @NonNull
    private final String headerName;

    @NonNull
    private final Provider<String> headerValueProvider;

    public static HeaderAddingRequestInterceptor ofStaticValue(@NonNull String headerName, @NonNull String headerValue) {
        return new HeaderAddingRequestInterceptor(headerName, () -> headerValue);
    }

    @Override
    public void apply(RequestTemplate template) {
        template.header(headerName, headerValueProvider.get());
    }
}
