package cz.sollania.portaro.integ.feign;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import feign.RequestTemplate;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Puts the bearer token of the context into the Authorization header of a Feign request; the token
 * is asked for at each request.
 */
@RequiredArgsConstructor
public class FeignBearerAuthorizationContextualRequestModifier<CTX> implements ContextualFunction<RequestTemplate, CTX, RequestTemplate> {

    @NonNull
    private final ContextualProvider<CTX, String> accessTokenProvider;

    @Override
    public RequestTemplate getOn(RequestTemplate template, CTX ctx) {
        return template.header("Authorization", "Bearer " + accessTokenProvider.getOn(ctx));
    }
}
