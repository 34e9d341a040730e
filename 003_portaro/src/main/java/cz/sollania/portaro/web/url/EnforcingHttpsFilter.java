/*
 * Either passes each request on or answers it with a 301 to an https URL. A request passes when it
 * is already secure, when forcing is off, or when the matcher rejects it, checked in that order.
 * The redirect target is the resolved server url, or the request URL's own base, plus the path
 * inside the context and the original query.
 */
package cz.sollania.portaro.web.url;

import cz.sollania.portaro.web.UrlWebResolver;
import cz.sollania.portaro.web.server.ServerUrlConfiguration;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * When forcing of https is on ({@link ServerUrlConfiguration#getForceHttpsProvider()}), redirects a matching plain http
 * request to the same path on the https variant of the current department's server url.
 */
@RequiredArgsConstructor
public class EnforcingHttpsFilter extends OncePerRequestFilter {

    @NonNull private final RequestMatcher requestMatcher;
    @NonNull private final ServerUrlConfiguration serverUrlConfiguration;
    @NonNull private final UrlWebResolver serverUrlWebResolver;

    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull FilterChain filterChain) throws ServletException, IOException {
        if (request.isSecure() || !serverUrlConfiguration.getForceHttpsProvider().get() || !requestMatcher.matches(request)) {
            filterChain.doFilter(request, response);
            return;
        }
        // Path inside the servlet context; for example, /app/search with context /app gives
        // /search.
        String path = request.getRequestURI().substring(request.getContextPath().length());
        String serverUrl = serverUrlWebResolver.tryResolve(request)
                .orElseGet(() -> request.getRequestURL().substring(0, request.getRequestURL().length() - path.length()));
        // Trailing slashes of the base are removed before the path is appended, so no double slash
        // appears. The scheme is then forced to https, and the raw query string is reattached.
        String location = UriComponentsBuilder.fromUriString(serverUrl.replaceAll("/+$", "") + path)
                .scheme("https")
                .query(request.getQueryString())
                .build()
                .toUriString();
        // The chain is not continued, so the response consists of the status and the Location
        // header only.
        response.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
        response.setHeader("Location", location);
    }
}
