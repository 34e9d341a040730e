/*
 * Answers a GET for a named custom page by rendering that page's template and returning the result
 * with a display name. The page path segment is used three times: echoed back as the page id,
 * turned into the label, and used as the template name. The rendering receives the caller's
 * authentication, the current department and the request locale.
 */
package cz.sollania.portaro.view.web.rest.custompages;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.template.BasicTemplateDescriptor;
import cz.sollania.portaro.template.StaticTemplateRenderer;
import cz.sollania.portaro.web.GenericApiController;

import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequiredArgsConstructor
@RequestMapping("/api/custom-pages")
@ResponseBody
public class CustomPagesApiController extends GenericApiController {

    @NonNull
    private final StaticTemplateRenderer customFileTemplateRenderer;

    @GetMapping("{page}")
    public CustomPageResponse page(
            @PathVariable("page") String page,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth,
            Locale locale
    ) {
        // Example: page contacts yields the label Contacts and renders the descriptor ("pages",
        // "contacts", "vtl"). The rendered string fills htmlContext.
        return new CustomPageResponse(
                page,
                Texts.ofNative(StringUtil.toFirstLetterUpperred(page)),
                customFileTemplateRenderer.render(
                        new BasicTemplateDescriptor(
                                "pages", page, "vtl"
                        ),
                        currentAuth,
                        currentDepartment,
                        locale
                )
        );
    }
}
