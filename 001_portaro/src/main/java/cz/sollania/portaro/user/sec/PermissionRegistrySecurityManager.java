/*
 * Resolves an action by looking up its resolver in PermissionRegistry and evaluating it against
 * the auth, the department and the subject. The outcome is logged and then returned. can() first
 * resolves a string id to an Action through the same registry and reduces the result to a boolean.
 */
package cz.sollania.portaro.user.sec;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResult;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class PermissionRegistrySecurityManager implements cz.sollania.portaro.security.SecurityManager {

    @NonNull private final PermissionRegistry permissionRegistry;

    @Override
    public <SUBJECT> PermissionResult resolve(Action<SUBJECT> action, UserAuthentication currentAuth, Department currentDepartment, SUBJECT subject) {
        PermissionResult permissionResult = permissionRegistry.get(action).can(currentAuth, currentDepartment, subject);
        if (permissionResult.allowed()) {
            // Allowed results are logged at trace level and denials at debug level together with
            // the forbidding reason, so denials can be traced without flooding the logs.
            log.trace("Permission '{}' -> ALLOWED (auth {}, subject {})", action, currentAuth, subject);
        } else {
            log.debug("Permission '{}' -> FORBIDDEN {} (auth {}, subject {})", action, permissionResult.forbidding(), currentAuth, subject);
        }
        return permissionResult;
    }

    @Override
    public <SUBJECT> boolean can(String actionId, UserAuthentication initiator, Department currentDepartment, SUBJECT subject) {
        Action<SUBJECT> action = permissionRegistry.getActionById(actionId);
        // Any lookup behaviour for an unknown id comes from getActionById, before any resolver
        // runs.
        return resolve(action, initiator, currentDepartment, subject).allowed();
    }

}
