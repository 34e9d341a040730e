/*
 * Predicate that fixes an action, an authentication and a department, so a stream of subjects can
 * be filtered through securityManager.can.
 */
package cz.sollania.portaro.security;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Keeps the subjects on which the user may perform the action in the department.
 */
@RequiredArgsConstructor
public class ActionPermittedFilter<SUBJECT> implements Predicate<SUBJECT> {

    @NonNull private final SecurityManager securityManager;
    @NonNull private final Action<SUBJECT> action;
    @NonNull private final UserAuthentication currentAuth;
    @NonNull private final Department currentDepartment;

    @Override
    public boolean test(SUBJECT subject) {
        // Each subject is checked on its own, so filtering n subjects makes n calls to can.
        return securityManager.can(action, currentAuth, currentDepartment, subject);
    }
}
