/*
 * Delegates to the injected url resolver with the servlet request for controller parameters marked
 * with ServerUrl, and declines all others.
 */
package cz.sollania.portaro.web.server;

import cz.sollania.portaro.web.UrlWebResolver;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebArgumentResolver;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Fills String parameters annotated with {@link ServerUrl} with the server url resolved from the
 * request.
 */
@RequiredArgsConstructor
public class ServerUrlWebArgumentResolver implements WebArgumentResolver {

    @NonNull
    private final UrlWebResolver serverUrlWebResolver;

    @Override
    public Object resolveArgument(@NonNull MethodParameter methodParameter, @NonNull NativeWebRequest webRequest) {
        // The annotation and the String type are both required. Any other parameter gets
        // UNRESOLVED, so later argument resolvers can handle it.
        if (!methodParameter.hasParameterAnnotation(ServerUrl.class) || !String.class.equals(methodParameter.getParameterType())) {
            return UNRESOLVED;
        }
        // Fails at once if the web request is not backed by an HttpServletRequest.
        HttpServletRequest request = Objects.requireNonNull(webRequest.getNativeRequest(HttpServletRequest.class));
        return serverUrlWebResolver.resolve(request);
    }
}
