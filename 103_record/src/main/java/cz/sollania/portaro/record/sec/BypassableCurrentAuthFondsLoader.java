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

/**
 * An implementation of the {@link CurrentAuthFondsLoader} which delegatively loads the fonds but with the ability to bypass
 * that delegation to allow specific users or authentications to see all fonds loaded from the given bypassFondsProvider.
 */
@RequiredArgsConstructor
public class BypassableCurrentAuthFondsLoader implements CurrentAuthFondsLoader {

    @NonNull
    private final CurrentAuthFondsLoader delegate;
    /**
     * Contains all fonds which can be displayed to a bypassed user.
     */
    @NonNull
    private final AllValuesProvider<Fond> bypassFondsProvider;
    /**
     * Starts as never bypassing; each registration is ORed in, so any one matching predicate
     * grants the bypass.
     */
    @NonNull
    private Predicate<@NonNull BasicUserAuthentication> bypassPredicate = auth -> false;

    /**
     * Convenience form testing only the active user of the authentication.
     */
    public BypassableCurrentAuthFondsLoader bypassWhenAuthUser(@NonNull Predicate<@NonNull BasicUser> predicate) {
        return this.bypassWhenAuth(auth -> predicate.test(auth.getActiveUser()));
    }

    public BypassableCurrentAuthFondsLoader bypassWhenAuth(@NonNull Predicate<@NonNull BasicUserAuthentication> predicate) {
        // Mutates this instance and returns it for chaining; configure it before it is shared
        // between threads.
        this.bypassPredicate = this.bypassPredicate.or(predicate);
        return this;
    }

    @Override
    public List<Fond> getAllByAuth(@NonNull UserAuthentication auth, @NonNull Department ctx) {
        // A bypassed authentication gets every fond from bypassFondsProvider, ignoring both the
        // delegate and the context department.
        if (bypassPredicate.test(auth)) {
            return this.bypassFondsProvider.getAll();
        }
        return this.delegate.getAllByAuth(auth, ctx);
    }
}
