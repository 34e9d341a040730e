/*
 * Turns a missing-handler exception into a 404 response, storing the exception in the model.
 */
package cz.sollania.portaro.view.web;

import org.springframework.http.HttpStatus;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * Handles exceptions related to the no handler found case
 */
@ControllerAdvice
public class NoHandlerFoundControllerAdvice {

    @ExceptionHandler(NoHandlerFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public String handleNoHandlerFoundException(NoHandlerFoundException e, Model model) {
        model.addAttribute("exception", e);
        // The forward prefix makes Spring dispatch internally to /errors/404 instead of resolving
        // a view name, so the client's URL stays unchanged.
        return "forward:/errors/404";
    }

}
