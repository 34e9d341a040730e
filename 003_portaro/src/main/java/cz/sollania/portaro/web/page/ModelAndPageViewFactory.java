package cz.sollania.portaro.web.page;

import lombok.NonNull;

import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;

/**
 * Creates the views of page controllers.
 */
public class ModelAndPageViewFactory {

    /**
     * Redirect (302) of the browser to the url (absolute, or path within the context).
     */
    public static ModelAndView redirect(@NonNull String url) {
        return new ModelAndView("redirect:" + url);
    }

    /**
     * The given html document as it is.
     */
    public static ModelAndView html(@NonNull String html) {
        View view = (model, request, response) -> {
            response.setStatus(HttpStatus.OK.value());
            response.setContentType("text/html;charset=UTF-8");
            response.getWriter().write(html);
        };
        return new ModelAndView(view);
    }
}
