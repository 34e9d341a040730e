/*
 * Wraps another editable-fonds loader and returns every fond from the bypass provider instead of
 * asking the delegate whenever the bypass predicate accepts the authentication. Conditions are
 * added with the fluent bypassWhen methods and combined with OR, so matching any one of them
 * bypasses the delegate.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.auth.BasicUserAuthentication;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BypassableCurrentAuthEditableFondsLoader
        implements CurrentAuthEditableFondsLoader {
    @NonNull private final CurrentAuthEditableFondsLoader delegate;
    @NonNull private final AllValuesProvider<Fond> bypassFondsProvider;
    /**
     * Starts as always-false, so with no registered conditions every call reaches the delegate; it
     * is not final because each bypassWhen call replaces it with a wider OR.
     */
    @NonNull private Predicate<@NonNull BasicUserAuthentication> bypassPredicate = auth -> false;

    public BypassableCurrentAuthEditableFondsLoader bypassWhenAuthUser(@NonNull Predicate<@NonNull BasicUser> predicate) {
        return bypassWhenAuth(auth -> predicate.test(auth.getActiveUser()));
    }

    public BypassableCurrentAuthEditableFondsLoader bypassWhenAuth(@NonNull Predicate<@NonNull BasicUserAuthentication> predicate) {
        bypassPredicate = bypassPredicate.or(predicate);
        return this;
    }

    @Override
    public List<Fond> getAllByAuth(@NonNull UserAuthentication auth, @NonNull Department ctx) {
        // On the bypass path the department context is ignored entirely.
        if (bypassPredicate.test(auth)) {
            return bypassFondsProvider.getAll();
        }
        return delegate.getAllByAuth(auth, ctx);
    }
}
