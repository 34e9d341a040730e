/*
 * Exposes HTTP endpoints that report whether the current user may perform security actions in the
 * current department. Both endpoints funnel each requested action through the private can method,
 * which looks the action up by id in the permission registry, turns an optional subject id into
 * the action's subject type with the conversion service, and asks the securityManager inherited
 * from the superclass. Answers come back as maps of booleans: one fixed key for a single check,
 * and one entry per action id for a batch.
 */
package cz.sollania.portaro.view.web;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.ConversionService;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping(value = "/api/security-manager")
@ResponseBody
@RequiredArgsConstructor
public class SecurityManagerApiController extends GenericApiController {

    /**
     * Key of the single-check response, so a permitted action yields {"result": true}.
     */
    private static final String RESULT_KEY_NAME = "result";

    @NonNull
    private final ConversionService conversionService;
    @NonNull
    private final PermissionRegistry permissionRegistry;

    @GetMapping(value = "action")
    public Map<String, Boolean> canDoSingleAction(@RequestBody ActionDescription actionDescription, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        boolean result = can(actionDescription, currentDepartment, currentAuth);
        return Map.of(RESULT_KEY_NAME, result);
    }


    @PostMapping(value = "actions")
    public Map<String, Boolean> canDoMultipleActions(@RequestBody List<ActionDescription> actionDescriptions, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        // Keys are action ids, so two descriptions with the same action id make Collectors.toMap
        // throw IllegalStateException instead of returning a map.
        return actionDescriptions.stream().collect(Collectors.toMap(ActionDescription::getAction, actionDescription -> can(actionDescription, currentDepartment, currentAuth)));
    }

    private <SUBJECT> boolean can(ActionDescription actionDescription, Department currentDepartment, UserAuthentication currentAuth) {
        Action<SUBJECT> action = permissionRegistry.getActionById(actionDescription.getAction());
        // With no subject in the description, the check runs with a null subject.
        SUBJECT subject = null;
        if (actionDescription.getSubject() != null) {
            // Only the subject's id is read; the conversion service turns it into the action's
            // declared subject class, and the cast to SUBJECT is unchecked.
            subject = (SUBJECT) conversionService.convert(actionDescription.getSubject().getId(), action.getSubjectClass());
        }

        return securityManager.can(action, currentAuth, currentDepartment, subject);
    }
}
