package cz.sollania.portaro.web.url;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpMethod;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Permanently redirects a GET (or HEAD) request whose path ends with a slash (other than the application root) to the
 * same path without the trailing slash(es), on the configured root server url when the request came to its host (else,
 * or when no server url is set, on the public context path of the host the request came to).
 */
@RequiredArgsConstructor
public class TrailingSlashRedirectingFilter extends OncePerRequestFilter {

    @NonNull private final RequestMatcher requestMatcher;
    @NonNull private final Provider<@NonNull String> publicContextPath;
    @NonNull private final Provider<@NullableNotBlank String> rootServerUrlProvider;

    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull FilterChain filterChain) throws ServletException, IOException {
        String path = request.getRequestURI().substring(request.getContextPath().length());
        boolean readingMethod = HttpMethod.GET.matches(request.getMethod()) || HttpMethod.HEAD.matches(request.getMethod());
        if (!readingMethod || path.length() <= 1 || !path.endsWith("/") || !requestMatcher.matches(request)) {
            filterChain.doFilter(request, response);
            return;
        }
        String rootServerUrl = rootServerUrlProvider.get();
        // a request to another host (e.g. a department's own server url, which makes that department current) stays on it
        boolean toRootHost = rootServerUrl != null && request.getServerName().equalsIgnoreCase(URI.create(rootServerUrl.trim()).getHost());
        String base = toRootHost ? rootServerUrl : publicContextPath.get();
        String location = stripTrailingSlashes(base) + stripTrailingSlashes(path) + (request.getQueryString() == null ? "" : "?" + request.getQueryString());
        response.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
        response.setHeader("Location", location.isEmpty() ? "/" : location);
    }

    private static String stripTrailingSlashes(@NonNull String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == '/') {
            end--;
        }
        return s.substring(0, end);
    }
}
