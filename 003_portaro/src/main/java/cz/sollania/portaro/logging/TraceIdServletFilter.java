/*
 * Servlet filter that creates a trace id in the shared TraceIdRepository before the rest of the
 * chain runs, returns it to the client in a response header, and clears it afterwards.
 * OncePerRequestFilter keeps it from running twice for one request.
 */
package cz.sollania.portaro.logging;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Gives each request its own trace id (sent back in header {@value #TRACE_ID_HEADER}), removed when the request ends.
 */
@RequiredArgsConstructor
public class TraceIdServletFilter extends OncePerRequestFilter {

    public static final String TRACE_ID_HEADER = "X-Trace-Id";

    @NonNull private final TraceIdRepository traceIdRepository;

    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull FilterChain filterChain) throws ServletException, IOException {
        traceIdRepository.create();
        try {
            // The header is set before the chain runs, because headers can no longer be added once
            // the response is committed.
            response.setHeader(TRACE_ID_HEADER, traceIdRepository.get().toString());
            filterChain.doFilter(request, response);
        } finally {
            // Cleared in finally, so the id is removed even when the chain throws.
            traceIdRepository.clear();
        }
    }
}
