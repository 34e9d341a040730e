package cz.sollania.portaro.web;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.web.UrlCreator;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Return url pointing to a path of this server (e.g. the login endpoint, where an external system
 * returns), which carries the final return-to url in its parameter:
 * {@code <server url>/<returnPath>?<parameter>=<return-to url>}.
 */
@RequiredArgsConstructor
public class DoubleWrappedReturnToUrlResolver implements UrlWebResolver {

    @NonNull private final UrlWebResolver serverUrlWebResolver;
    @NonNull private final String returnPath;
    @NonNull private final Provider<@NonNull String> returnToUrlParameterNameProvider;
    @NonNull private final UrlWebResolver innerReturnToUrlResolver;

    @Override
    public Optional<String> tryResolve(@NonNull HttpServletRequest request) {
        return serverUrlWebResolver.tryResolve(request)
                .map(serverUrl -> new UrlCreator()
                        .serverBaseUrl(serverUrl)
                        .path(returnPath)
                        .addParameter(returnToUrlParameterNameProvider.get(), innerReturnToUrlResolver.resolve(request))
                        .build());
    }
}
