/*
 * Handles the application's entry URLs. The root URL returns the "spa" page with an empty model. A
 * separate index view renders the custom "index" HTML template for the current user, department
 * and locale, and embeds it in a generic content page. A set of legacy addresses redirects to the
 * root, with the public context path put in front.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.template.BasicTemplateDescriptor;
import cz.sollania.portaro.template.StaticTemplateRenderer;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * No class-level path, so each handler's patterns are matched as written.
 */
@RequestMapping
@RequiredArgsConstructor
public class IndexController extends GenericPageController {
    @NonNull
    private final Provider<@NonNull String> publicContextPath;
    @NonNull
    private final ModelAndPageViewFactory modelAndPageViewFactory;
    @NonNull
    private final StaticTemplateRenderer customFileTemplateRenderer;

    @GetMapping("/views/index")
    public ModelAndView showIndex(@CurrentDepartment Department currentDepartment, UserAuthentication currentAuth, Locale locale, HttpServletRequest request) {
        // The template is rendered to a string here and passed as "content" to the generic
        // "model-content" view; "page" tells that view which page it is showing.
        Map<String, Object> model = Map.of(
                "page", "index",
                "content", customFileTemplateRenderer.render(new BasicTemplateDescriptor("html", "index", "html"), currentAuth, currentDepartment, locale)
        );
        return modelAndPageViewFactory.pageView("model-content", currentDepartment, request, model, List.of());
    }

    @GetMapping("/")
    public ModelAndView getIndex(@CurrentDepartment Department currentDepartment, HttpServletRequest request) {
        // The shell page gets no model data; the page view factory still receives the department
        // and request.
        return modelAndPageViewFactory.pageView("spa", currentDepartment, request, Map.of(), List.of());
    }

    /**
     * Old entry addresses all land on the root; building the target from publicContextPath keeps
     * the redirect correct when the app runs under a prefix.
     */
    @GetMapping({"/index.htm", "/index.html", "/home", "index.php", "index", "opacsql", "opacsql2"})
    public ModelAndView redirectToIndex() {
        String url = publicContextPath.get() + "/";
        return ModelAndPageViewFactory.redirect(url);
    }
}
