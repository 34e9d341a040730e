package cz.sollania.portaro.integ.feign;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Adds one header with a fixed value to every request of a Feign client.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class HeaderAddingRequestInterceptor implements RequestInterceptor {

    @NonNull private final String name;
    @NonNull private final String value;

    public static HeaderAddingRequestInterceptor ofStaticValue(@NonNull String name, @NonNull String value) {
        return new HeaderAddingRequestInterceptor(name, value);
    }

    @Override
    public void apply(RequestTemplate template) {
        template.header(name, value);
    }
}
