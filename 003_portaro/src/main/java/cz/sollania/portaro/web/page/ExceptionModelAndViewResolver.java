package cz.sollania.portaro.web.page;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.NonNull;

import org.springframework.web.servlet.ModelAndView;

/**
 * Creates the response (page, json or xml, by the negotiated content type) for an exception thrown
 * while handling a request.
 */
public interface ExceptionModelAndViewResolver {

    @NonNull
    ModelAndView resolve(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull Throwable exception);
}
