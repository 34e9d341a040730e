/*
 * Answers over HTTP whether the current user may perform one action in the current department,
 * returning a single-entry map such as {"result": true}. The action id from the request body is
 * resolved through the permission registry, and the optional subject id is converted to that
 * action's subject class. The decision comes from the securityManager inherited from
 * GenericApiController.
 */
package cz.sollania.portaro.util.security.manager;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.web.GenericApiController;

import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.ConversionService;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/security-manager")
@ResponseBody
@RequiredArgsConstructor
public class SecurityManagerApiController extends GenericApiController {

    private static final String RESULT_KEY_NAME = "result";

    @NonNull
    private final ConversionService conversionService;

    @NonNull
    private final PermissionRegistry permissionRegistry;

    @GetMapping("action")
    public Map<String, Boolean> canDoSingleAction(@RequestBody ActionDescription actionDescription, @CurrentDepartment Department currentDepartment,
                                                  UserAuthentication currentAuth) {
        boolean result = can(actionDescription, currentDepartment, currentAuth);
        return Map.of(RESULT_KEY_NAME, result);
    }

    /**
     * SUBJECT ties the converted subject to the action's type so both can be passed together to
     * securityManager.can; the cast after conversion is unchecked.
     */
    private <SUBJECT> boolean can(ActionDescription actionDescription, Department currentDepartment, UserAuthentication currentAuth) {
        Action<SUBJECT> action = permissionRegistry.getActionById(actionDescription.getAction());

        // Without a subject in the description, null is passed on as the subject.
        SUBJECT subject = null;
        if (actionDescription.getSubject() != null) {
            subject = (SUBJECT) conversionService.convert(actionDescription.getSubject().getId(), action.getSubjectClass());
        }
        return securityManager.can(action, currentAuth, currentDepartment, subject);
    }
}
