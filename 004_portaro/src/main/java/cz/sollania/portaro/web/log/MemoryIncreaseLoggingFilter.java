/*
 * Measures used heap, as JVM total memory minus free memory, before and after the rest of the
 * filter chain handles a request, and logs the growth in kilobytes at debug level. Nothing is
 * logged when there is no growth, and nothing is measured when debug is off.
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
 * Logs (debug) by how much the used heap grew while a request was handled, when it grew.
 */
@Slf4j
public class MemoryIncreaseLoggingFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull FilterChain filterChain) throws ServletException, IOException {
        // With debug off, the request passes straight through and both Runtime reads are skipped.
        if (!log.isDebugEnabled()) {
            filterChain.doFilter(request, response);
            return;
        }
        long before = usedMemory();
        // The second reading is in finally, so growth is logged even when the chain throws.
        try {
            filterChain.doFilter(request, response);
        } finally {
            // The reading covers the whole heap, so other threads and garbage collection affect
            // it, and the result can be zero or negative. Integer division truncates: growth of
            // 1500 bytes logs 1 kB, and growth of 1000 bytes logs 0 kB.
            long increase = usedMemory() - before;
            if (increase > 0) {
                log.debug("Request {} {} increased used memory by {} kB", request.getMethod(), request.getRequestURI(), increase / 1024);
            }
        }
    }

    private static long usedMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory();
    }
}
