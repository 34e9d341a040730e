package cz.sollania.portaro.web.exception;

import cz.sollania.portaro.web.page.ExceptionModelAndViewResolver;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.servlet.ModelAndView;

/**
 * Catches an exception thrown by the rest of the filter chain (e.g. by security filters, which are outside of spring mvc
 * exception handling) and renders the response made for it by the {@link ExceptionModelAndViewResolver}. When the response
 * is already committed, the exception is only logged.
 */
@Slf4j
@RequiredArgsConstructor
public class ExceptionCatchingServletFilter extends OncePerRequestFilter {

    @NonNull private final ExceptionResponseLogger exceptionResponseLogger;
    @NonNull private final ExceptionModelAndViewResolver exceptionModelAndViewResolver;

    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull FilterChain filterChain) throws ServletException, IOException {
        try {
            filterChain.doFilter(request, response);
        } catch (Exception e) {
            Exception exception = e;
            while (exception instanceof ServletException se && se.getRootCause() instanceof Exception cause) {
                exception = cause;
            }
            if (response.isCommitted()) {
                exceptionResponseLogger.log(request, exception);
                return;
            }
            response.resetBuffer();
            ModelAndView modelAndView = exceptionModelAndViewResolver.resolve(request, response, exception);
            try {
                modelAndView.getView().render(modelAndView.getModel(), request, response);
            } catch (Exception renderException) {
                log.error("Cannot render response of exception {} (request {})", exception, request.getRequestURI(), renderException);
            }
        }
    }
}
