/*
 * Exposes /api/licence-key, returning the string the contextual provider gives for the request's
 * current department. The class-level @RequestMapping has no path, so the method mapping alone
 * sets the URL, and with no method restriction it answers any HTTP method.
 */
package cz.sollania.portaro.view.web;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping
@ResponseBody
@RequiredArgsConstructor
public class LicenceKeyApiController extends GenericApiController {

    @NonNull
    private final ContextualProvider<Department, String> licenceKeyDepartmentedProvider;

    @RequestMapping("/api/licence-key")
    public String get(@CurrentDepartment Department currentDepartment) {
        return licenceKeyDepartmentedProvider.getOn(currentDepartment);
    }

}
