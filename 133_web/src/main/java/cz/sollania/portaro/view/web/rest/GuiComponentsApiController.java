/*
 * Returns the HTML sub-search links for the current department, taken from an injected contextual
 * provider; the controller adds nothing of its own to the result.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.web.HtmlLink;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/gui-components")
@ResponseBody
@RequiredArgsConstructor
public class GuiComponentsApiController extends GenericApiController {

    /**
     * Generic provider keyed by department; the result depends on which department the request
     * resolves to.
     */
    @NonNull
    private final ContextualProvider<Department, List<HtmlLink>> subSearchLinksProvider;

    /**
     * Relative to the class mapping, so the full path is /api/gui-components/sub-search-links.
     */
    @GetMapping("sub-search-links")
    public List<HtmlLink> query(@CurrentDepartment Department currentDepartment) {
        return subSearchLinksProvider.getOn(currentDepartment);
    }

}
