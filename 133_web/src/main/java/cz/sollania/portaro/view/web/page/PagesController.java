/*
 * Serves custom pages at /pages/{page}: the requested page name selects a template, which is
 * rendered for the current user, department and locale. The rendered content, a title derived from
 * the name and the raw name go into the model of the shared "pages" page view.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping
@RequiredArgsConstructor
public class PagesController extends GenericPageController {

    @NonNull
    private final ModelAndPageViewFactory modelAndPageViewFactory;
    @NonNull
    private final StaticTemplateRenderer customFileTemplateRenderer;

    /**
     * The page segment is used exactly as received, both for the title and inside the template
     * descriptor, so one name both picks the template and labels the page.
     */
    @GetMapping("/pages/{page}")
    public ModelAndView page(@PathVariable("page") String page, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth, Locale locale, HttpServletRequest request) {

        // Map.of rejects null values, so the renderer must return non-null content or the request
        // fails while the model is being built.
        Map<String, Object> model = Map.of(
            "pageTitle", Texts.ofNative(StringUtil.toFirstLetterUpperred(page)),
            "page", page,
            "content", customFileTemplateRenderer.render(new BasicTemplateDescriptor("pages", page, "vtl"), currentAuth, currentDepartment, locale)
        );

        // No extra items are passed in the final list argument; the whole page is described by the
        // three model entries.
        return modelAndPageViewFactory.pageView("pages", currentDepartment, request, model, List.of());
    }

}
