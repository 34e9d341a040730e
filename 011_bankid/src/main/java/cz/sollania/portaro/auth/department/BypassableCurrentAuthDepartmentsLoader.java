/*
 * Decides which departments an authentication may work in: a bypass predicate, built by ORing
 * registered rules, is tested first, and on a match the full list from bypassDepartmentsProvider
 * is returned; otherwise the call goes to the delegate. Rules are added through the fluent
 * bypassWhen methods, and a rule added later takes effect from the next lookup.
 */
package cz.sollania.portaro.auth.department;

import cz.sollania.portaro.auth.BasicUserAuthentication;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A {@link CurrentAuthDepartmentsLoader} which delegates, but lets specific users or
 * authentications get all departments of the given bypassDepartmentsProvider.
 */
@RequiredArgsConstructor
public class BypassableCurrentAuthDepartmentsLoader implements CurrentAuthDepartmentsLoader {

    @NonNull
    private final CurrentAuthDepartmentsLoader delegate;

    @NonNull
    private final AllValuesProvider<Department> bypassDepartmentsProvider;

    /**
     * Starts as never bypassing; each registration is ORed in.
     */
    @NonNull
    private Predicate<@NonNull BasicUserAuthentication> bypassPredicate = auth -> false;

    public BypassableCurrentAuthDepartmentsLoader bypassWhenAuthUser(@NonNull Predicate<@NonNull BasicUser> predicate) {
        // Adapts a user rule to an authentication rule by testing the active user of the
        // authentication.
        return this.bypassWhenAuth(auth -> predicate.test(auth.getActiveUser()));
    }

    public BypassableCurrentAuthDepartmentsLoader bypassWhenAuth(@NonNull Predicate<@NonNull BasicUserAuthentication> predicate) {
        this.bypassPredicate = this.bypassPredicate.or(predicate);
        return this;
    }

    @Override
    public List<Department> getSubtreesByAuth(UserAuthentication auth) {
        // The same predicate guards both lookups, so a bypassed authentication gets the same full
        // list from getSubtreesByAuth and getFamiliesByAuth.
        if (bypassPredicate.test(auth)) {
            return bypassDepartmentsProvider.getAll();
        }
        return delegate.getSubtreesByAuth(auth);
    }

    @Override
    public List<Department> getFamiliesByAuth(UserAuthentication auth) {
        if (bypassPredicate.test(auth)) {
            return bypassDepartmentsProvider.getAll();
        }
        return delegate.getFamiliesByAuth(auth);
    }
}
