/*
 * Logs at debug level the method, URI and query string of each request before passing it on down
 * the filter chain. Nothing is logged after the chain returns.
 */
package cz.sollania.portaro.web.log;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Logs (debug) the start of each request: method, uri and query.
 */
@Slf4j
public class RequestStartLoggingFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull FilterChain filterChain) throws ServletException, IOException {
        // The guard skips building the query suffix when debug is off.
        if (log.isDebugEnabled()) {
            // "?" is added only when a query exists: /search with q=x logs "/search?q=x", and
            // without a query it logs "/search".
            log.debug("Request start {} {}{}", request.getMethod(), request.getRequestURI(), request.getQueryString() == null ? "" : "?" + request.getQueryString());
        }
        // The chain always continues, whether or not anything was logged.
        filterChain.doFilter(request, response);
    }
}
