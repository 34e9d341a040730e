package cz.sollania.portaro.web;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.web.server.ServerUrlConfiguration;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Return-to url (where to go after an external login) read from the request parameter of given name.
 * A path (starting with "/") is made absolute against the public server url; without the parameter,
 * the public root url of the application is returned.
 */
@RequiredArgsConstructor
public class UrlParameterReadingReturnToUrlResolver implements UrlWebResolver {

    @NonNull private final String returnToUrlParameterName;
    @NonNull private final ServerUrlConfiguration serverUrlConfiguration;

    @Override
    public Optional<String> tryResolve(@NonNull HttpServletRequest request) {
        String returnToUrl = request.getParameter(returnToUrlParameterName);
        if (!StringUtil.hasLength(returnToUrl)) {
            return Optional.of(rootUrl(request));
        }
        if (returnToUrl.startsWith("/") && !returnToUrl.startsWith("//")) {
            return Optional.of(serverBaseUrl(request) + returnToUrl);
        }
        return Optional.of(returnToUrl);
    }

    private String rootUrl(HttpServletRequest request) {
        String rootServerUrl = serverUrlConfiguration.getRootServerUrlProvider().get();
        if (StringUtil.hasLength(rootServerUrl)) {
            return rootServerUrl;
        }
        return new UrlCreator()
                .serverBaseUrl(serverBaseUrl(request))
                .contextPath(serverUrlConfiguration.getPublicContextPathProvider().get())
                .build();
    }

    /**
     * Scheme, host and port (without context path) under which the application is reached.
     */
    private String serverBaseUrl(HttpServletRequest request) {
        String rootServerUrl = serverUrlConfiguration.getRootServerUrlProvider().get();
        String publicContextPath = serverUrlConfiguration.getPublicContextPathProvider().get();
        // the root's address only for a request that came to its host: a department at its own address keeps its own
        if (StringUtil.hasLength(rootServerUrl) && rootServerUrl.endsWith(publicContextPath)
                && request.getServerName().equalsIgnoreCase(URI.create(rootServerUrl).getHost())) {
            return rootServerUrl.substring(0, rootServerUrl.length() - publicContextPath.length());
        }
        boolean defaultPort = ("http".equals(request.getScheme()) && request.getServerPort() == 80)
                || ("https".equals(request.getScheme()) && request.getServerPort() == 443);
        String scheme = serverUrlConfiguration.getForceHttpsProvider().get() ? "https" : request.getScheme();
        return scheme + "://" + request.getServerName() + (defaultPort ? "" : ":" + request.getServerPort());
    }
}
