package cz.sollania.portaro.auth.switchuser;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.sec.SecurityActions;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * Switches the active user of the current authentication to another user (impersonation) and back.
 * The switched authentication keeps the authentications held before the switch; switching again
 * starts from them, so switches do not nest.
 */
@RequiredArgsConstructor
public class SwitchedUserAuthenticator {

    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final SecurityManager securityManager;

    /**
     * @return authentications to hold after the switch: the switched one, or the original ones when
     * the target is the originally authenticated user
     * @throws cz.sollania.portaro.security.AccessDeniedException when the current user may not switch to the target
     */
    public CompositeSuccessAuthentication switchTo(@NonNull User targetUser, @NonNull Department ctx) {
        final CompositeSuccessAuthentication current = authenticationHolder.getAuthentication();
        securityManager.throwIfCannot(SecurityActions.AUTH_SWITCH_ACTIVE_USER, current, ctx, targetUser);

        final CompositeSuccessAuthentication original = originalOf(current);
        if (original.getAuthenticatedUser().equals(targetUser)) {
            return original;
        }

        final List<GrantedAuthority> authorities = AuthorityUtils.createAuthorityList(targetUser.getRole().toArray(new String[0]));
        authorities.add(new SimpleGrantedAuthority(SwitchedSuccessAuthentication.SWITCH_AUTHORITY_ROLE));
        return CompositeSuccessAuthentication.ofSingle(new SwitchedSuccessAuthentication(targetUser, ctx, authorities, original));
    }

    /**
     * @return authentications held before the switch
     * @throws AuthenticationCredentialsNotFoundException when the current authentication is not switched
     */
    public CompositeSuccessAuthentication exit() {
        return switchedOf(authenticationHolder.getAuthentication())
                .map(SwitchedSuccessAuthentication::getPreviousAuthentication)
                .orElseThrow(() -> new AuthenticationCredentialsNotFoundException("Current authentication is not switched to another user"));
    }

    /**
     * The refreshed sign-in of the active user (e.g. after he saved himself) to hold: acting for another, it stays switched with the
     * sign-ins held before the switch, so the way back is kept; only where the sign-ins held were more authentic than the switched one
     * (a second factor confirmed while switched) does the refreshed sign-in, which keeps their authenticity, follow it (a second sign-in
     * of the same user counts as a second factor).
     */
    public static CompositeSuccessAuthentication refreshed(@NonNull UserAuthentication current, @NonNull StaticSuccessAuthentication refreshed) {
        return Optional.of(current)
                .filter(CompositeSuccessAuthentication.class::isInstance)
                .flatMap(composite -> switchedOf((CompositeSuccessAuthentication) composite))
                .map(switched -> {
                    UserAuthentication again = new SwitchedSuccessAuthentication(refreshed.getActiveUser(), refreshed.getCtx(),
                            AuthorityUtils.createAuthorityList(refreshed.getRole().toArray(new String[0])), switched.getPreviousAuthentication());
                    return new CompositeSuccessAuthentication(switched.getAuthenticity().isWorseThan(refreshed.getAuthenticity()) ? List.of(again, refreshed) : List.of(again));
                })
                .orElseGet(() -> CompositeSuccessAuthentication.ofSingle(refreshed));
    }

    private static CompositeSuccessAuthentication originalOf(@NonNull CompositeSuccessAuthentication auth) {
        return switchedOf(auth).map(SwitchedSuccessAuthentication::getPreviousAuthentication).orElse(auth);
    }

    /**
     * The switched sign-in of the active user, also when a sign-in of the same user came after it (a second factor confirmed while switched).
     */
    private static Optional<SwitchedSuccessAuthentication> switchedOf(@NonNull CompositeSuccessAuthentication auth) {
        return auth.activeUserAuths()
                .filter(SwitchedSuccessAuthentication.class::isInstance)
                .map(SwitchedSuccessAuthentication.class::cast)
                .reduce((earlier, later) -> later);
    }
}
