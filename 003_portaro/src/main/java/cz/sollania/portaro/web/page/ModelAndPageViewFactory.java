package cz.sollania.portaro.web.page;

import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;

/**
 * Creates the views of page controllers.
 */
public abstract class ModelAndPageViewFactory {

    /**
     * Page of the given template with the page model, the current page and the dialogs to show on load.
     */
    public abstract ModelAndView pageView(@NonNull String viewName, @NonNull Department currentDepartment, @NonNull HttpServletRequest request, @NonNull Map<String, ?> model, @NonNull List<ActionResponse> dialogs);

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
