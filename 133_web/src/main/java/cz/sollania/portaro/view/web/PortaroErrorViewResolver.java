/*
 * Resolves every error to the error-poor view, whatever the request or status, passing Spring
 * Boot's error model through unchanged; the status argument is never applied to the response.
 */
package cz.sollania.portaro.view.web;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

import org.springframework.boot.autoconfigure.web.servlet.error.ErrorViewResolver;
import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.ModelAndView;

public class PortaroErrorViewResolver implements ErrorViewResolver {

    @Override
    public ModelAndView resolveErrorView(HttpServletRequest request, HttpStatus status, Map<String, Object> model) {
        return new ModelAndView("error-poor", model);
    }

}
