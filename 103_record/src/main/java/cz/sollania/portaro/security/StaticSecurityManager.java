/*
 * Returns one fixed PermissionResult for every action, subject, user and department, including
 * checks by action id. With allDenying, the inherited throwIfCannot throws AccessDeniedException
 * with "Action is not permitted", because that result is FORBIDDEN rather than NOT_LOGGED.
 */
package cz.sollania.portaro.security;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Security manager se stejnym vysledkem pro vsechny akce (napr. pro nouzovou stranku bez prihlaseni).
 */
@RequiredArgsConstructor
public class StaticSecurityManager implements SecurityManager {

    @NonNull private final PermissionResult result;

    public static StaticSecurityManager allDenying() {
        return new StaticSecurityManager(PermissionResult.forbid());
    }

    public static StaticSecurityManager allAllowing() {
        return new StaticSecurityManager(PermissionResult.allow());
    }

    @Override
    public <SUBJECT> PermissionResult resolve(Action<SUBJECT> action, UserAuthentication currentAuth, Department currentDepartment, @Nullable SUBJECT subject) {
        return result;
    }

    /**
     * Overrides the interface default, which throws UnsupportedOperationException.
     */
    @Override
    public <SUBJECT> boolean can(String actionId, UserAuthentication initiator, Department currentDepartment, @Nullable SUBJECT subject) {
        return result.allowed();
    }
}
