/*
 * Prints a person's registration agreement. The person named by the path id is checked against the
 * registration agreement print action and placed in a template model. The model is rendered and
 * wrapped in the shared print page view with a message-coded title. The mapping names no HTTP
 * method, so any method reaches the handler.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

import static lombok.AccessLevel.PRIVATE;

@RequestMapping("users")
@RequiredArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
public class RegistrationAgreementPrintPageController extends GenericPageController {

    @NonNull TemplateEngine templateEngine;
    @NonNull ModelAndPageViewFactory modelAndPageViewFactory;

    /**
     * The path is relative to the class mapping, giving users/{id}/print-registration-agreement.
     */
    @RequestMapping("{id}/print-registration-agreement")
    public ModelAndView printRegistrationAgreement(
            @PathVariable("id") Person person,
            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth,
            Locale locale,
            HttpServletRequest request
    ) {
        // The person is the checked object, so permission can depend on whose agreement is
        // printed; nothing is rendered if the check throws.
        securityManager.throwIfCannot(SecurityActions.USER_REGISTRATION_AGREEMENT_PRINT, currentAuth, ctx, person);

        Map<String, Object> velModel = new HashMap<>();
        velModel.put("person", person);

        // The rendered string becomes the content entry of the print page.
        String pageContent = templateEngine.build(UserConstants.Template.TEMPLATE_PERSON_REGISTRATION_AGREEMENT_PRINT, currentAuth, ctx, velModel, locale);
        Map<String, Object> model = Map.of(
                "pageTitle", Texts.ofMessageCoded("konto.RegistrationAgreement"),
                "content", pageContent
        );
        return modelAndPageViewFactory.pageView("model-content-print", ctx, request, model, List.of());
    }

}
