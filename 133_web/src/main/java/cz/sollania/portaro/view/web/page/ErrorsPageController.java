/*
 * Serves the 404 and 500 error pages under /errors. Each handler sets its HTTP status and passes a
 * message code to one shared helper, which localizes the text for the current department and
 * locale. JSON requests get that text thrown as a runtime exception; all other requests get the
 * "error-poor" page built from the model.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.ResponseHelper;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Locale;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.http.HttpStatus;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/errors")
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class ErrorsPageController extends GenericPageController {

    /**
     * Turns message codes into text for a given department and locale.
     */
    @NonNull
    Translator<Department> translator;
    @NonNull
    ModelAndPageViewFactory modelAndPageViewFactory;

    @ResponseStatus(HttpStatus.NOT_FOUND)
    @RequestMapping("404")
    public ModelAndView show404(
            @CurrentDepartment Department currentDepartment,
            Model model,
            Locale locale,
            HttpServletRequest request
    ) {
        return this.getReturningMAV(currentDepartment, "commons.PozadovanaStrankaNebylaNalezena", model, locale, request);
    }

    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @RequestMapping("500")
    public ModelAndView show500(
            @CurrentDepartment Department currentDepartment,
            Model model,
            Locale locale,
            HttpServletRequest request
    ) {
        return this.getReturningMAV(currentDepartment, "commons.NastalaChybaNaServeru", model, locale, request);
    }

    private ModelAndView getReturningMAV(Department currentDepartment, String messageCode, Model model, Locale locale, HttpServletRequest request) {
        String message = Texts.ofMessageCoded(messageCode).localize(this.translator, currentDepartment, locale);
        if (ResponseHelper.isRequestForJson(request)) {
            // JSON callers get no page from this method; the localized text goes out only as the
            // exception's message.
            throw new RuntimeException(message);
        }
        // A "message" already in the model is kept, so text set earlier in the request wins. For
        // example, a model that already holds a specific message keeps it, and the generic
        // localized one is dropped.
        if (!model.containsAttribute("message")) {
            model.addAttribute("message", message);
        }
        // The whole model map goes to the page view, and the last argument is an empty list.
        return this.modelAndPageViewFactory.pageView("error-poor", currentDepartment, request, model.asMap(), List.of());
    }
}
