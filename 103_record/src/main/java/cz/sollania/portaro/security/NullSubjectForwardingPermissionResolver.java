/*
 * Adapts a resolver of any subject type to SUBJECT. The delegate is always passed null, so only
 * the authentication and the department decide.
 */
package cz.sollania.portaro.security;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Resolves the delegate without subject, whatever subject is given.
 */
@RequiredArgsConstructor
public class NullSubjectForwardingPermissionResolver<SUBJECT> implements PermissionResolver<SUBJECT> {

    @NonNull private final PermissionResolver<?> delegate;

    public static <SUBJECT> NullSubjectForwardingPermissionResolver<SUBJECT> of(@NonNull PermissionResolver<?> delegate) {
        return new NullSubjectForwardingPermissionResolver<>(delegate);
    }

    @Override
    public PermissionResult can(UserAuthentication auth, Department ctx, @Nullable SUBJECT subject) {
        // The given subject is dropped. Null is the only value that can be passed to the parameter
        // of a resolver typed with a wildcard.
        return delegate.can(auth, ctx, null);
    }
}
