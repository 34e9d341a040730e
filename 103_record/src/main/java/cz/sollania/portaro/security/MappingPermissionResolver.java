package cz.sollania.portaro.security;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Resolves the delegate over a subject mapped from the given one (a null subject stays null).
 */
@RequiredArgsConstructor(staticName = "of")
public class MappingPermissionResolver<SUBJECT, TARGET> implements PermissionResolver<SUBJECT> {

    @NonNull private final Function<SUBJECT, TARGET> mapper;
    @NonNull private final PermissionResolver<? super TARGET> delegate;

    @Override
    public PermissionResult can(UserAuthentication auth, Department ctx, @Nullable SUBJECT subject) {
        return delegate.can(auth, ctx, subject == null ? null : mapper.apply(subject));
    }
}
