/*
 * Times each request around the rest of the filter chain with System.nanoTime and logs at debug
 * level the elapsed milliseconds, method, URI and response status. Logging happens in finally, so
 * requests whose chain throws are logged too.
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
 * Logs (debug) how long each request took, with its method, uri and response status.
 */
@Slf4j
public class ResponseTimeLoggingFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull FilterChain filterChain) throws ServletException, IOException {
        // The start time is taken even when debug is off, because the log level is checked only
        // afterwards.
        long start = System.nanoTime();
        try {
            filterChain.doFilter(request, response);
        } finally {
            if (log.isDebugEnabled()) {
                // Integer division truncates, so 2_500_000 ns logs 2 ms. The status is read after
                // the chain, and if it threw, it is whatever status was set by then.
                log.debug("Request {} {} took {} ms (status {})", request.getMethod(), request.getRequestURI(), (System.nanoTime() - start) / 1_000_000, response.getStatus());
            }
        }
    }
}
