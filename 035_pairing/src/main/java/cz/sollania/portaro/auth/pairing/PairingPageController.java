/*
 * Serves the account pairing page and passes a redirect target into its model, chosen from the
 * query parameter, the request attribute or the server URL.
 */
package cz.sollania.portaro.auth.pairing;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;
import cz.sollania.portaro.web.server.ServerUrl;

import jakarta.servlet.http.HttpServletRequest;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"modelAndPageViewFactory"})})
public class PairingPageController extends GenericPageController {

    // PairingPageRedirectingAuthenticationSuccessHandler also redirects to this path, so changing
    // it moves both the mapping and that redirect.
    public static final String SHOW_ACCOUNT_PAIRING = "/login/accounts-pairing";

    @NonNull
    private final ModelAndPageViewFactory modelAndPageViewFactory;

    @RequestMapping(SHOW_ACCOUNT_PAIRING)
    public ModelAndView showPairingPage(@RequestParam(value = "redirect", required = false) String paramRedirect,
                                        @RequestAttribute(value = "redirect", required = false) String attrRedirect,
                                        @CurrentDepartment Department currentDepartment,
                                        @ServerUrl String serverUrl,
                                        HttpServletRequest request) {
        // Both candidate values are checked before use. If either looks suspicious the request
        // fails instead of that value reaching the rendered page.
        StringUtil.throwIfXss(paramRedirect);
        StringUtil.throwIfXss(attrRedirect);

        // The first non-empty value wins, in the order query parameter, request attribute, server
        // URL. For example, no parameter and an attribute of '/x' gives '/x'. Map.of throws on a
        // null value, so the chosen value must not be null.
        Map<String, Object> model = Map.of(
                "redirect", StringUtil.firstNotEmpty(paramRedirect, attrRedirect, serverUrl)
        );
        // Renders the 'user-accounts-pairing' view for the current department, with the redirect
        // as its only model entry.
        return modelAndPageViewFactory.pageView("user-accounts-pairing", currentDepartment, request, model, List.of());
    }

}
