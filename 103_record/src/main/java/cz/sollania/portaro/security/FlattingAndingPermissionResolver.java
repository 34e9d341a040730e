package cz.sollania.portaro.security;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.Iterator;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Splits the subject into several subjects and allows only if the delegate allows all of them;
 * otherwise the result of the first forbidden one. A null subject is forbidden.
 */
@RequiredArgsConstructor(staticName = "of")
public class FlattingAndingPermissionResolver<SUBJECT, TARGET> implements PermissionResolver<SUBJECT> {

    @NonNull private final Function<SUBJECT, Stream<TARGET>> flattener;
    @NonNull private final PermissionResolver<? super TARGET> delegate;

    @Override
    public PermissionResult can(UserAuthentication auth, Department ctx, @Nullable SUBJECT subject) {
        if (subject == null) {
            return PermissionResult.cannot(auth);
        }
        Iterator<TARGET> targets = flattener.apply(subject).iterator();
        while (targets.hasNext()) {
            PermissionResult result = delegate.can(auth, ctx, targets.next());
            if (!result.allowed()) {
                return result;
            }
        }
        return PermissionResult.allow();
    }
}
