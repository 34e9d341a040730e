/*
 * Authenticates through a delegate and, when the resulting authentication carries none of a fixed
 * set of roles, switches the session to the single user the signed-in user represents. The
 * representable users are looked up for the active user. Exactly one match is loaded in full and
 * wrapped in a SwitchedSuccessAuthentication. That authentication keeps the original
 * authentication as its previous one, so it still reports the original signer as the authenticated
 * user. Any other outcome returns the delegate's result unchanged.
 */
package cz.sollania.portaro.auth.switchuser;

import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;
import cz.sollania.portaro.auth.process.AuthenticationRequest;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * Representable user switching authenticator.
 * This authenticator try to authenticate role-less user, and check if he is representable for some other user,
 * switch to that other user in that case
 *
 * @param <AUTH_REQUEST> the auth request type parameter
 */
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
@Slf4j
public class RepresentableUserSwitchingAuthenticator<AUTH_REQUEST extends AuthenticationRequest<?>> implements Authenticator<AUTH_REQUEST, AuthoritiedSuccessAuthentication> {

    /**
     * The delegate authenticator
     */
    @NonNull Authenticator<AUTH_REQUEST, ? extends AuthoritiedSuccessAuthentication> delegate;

    /**
     * The representable user loader
     */
    @NonNull RepresentableUserLoader representableUserLoader;

    /**
     * The user loader
     */
    @NonNull UserByBasicUserLoader userLoader;

    /**
     * {@inheritDoc }
     * @param authRequest {@inheritDoc }
     * @return {@inheritDoc }
     * @throws AuthenticationException {@inheritDoc }
     */
    @Override
    public AuthoritiedSuccessAuthentication authenticate(AUTH_REQUEST authRequest) throws AuthenticationException {
        // Any AuthenticationException from the delegate propagates as is, so no switch is
        // attempted for a failed sign-in.
        final AuthoritiedSuccessAuthentication originalAuth = delegate.authenticate(authRequest);

        // The roles here come from the delegate's result, so a user holding, for example,
        // ROLE_READER is never switched.
        if (!ListUtil.hasAny(originalAuth.getRole(), "ROLE_ACTUATOR", "ROLE_ADMIN", "ROLE_LIBRARIAN", "ROLE_LIBRARY", "ROLE_READER", "ROLE_SERVICEMAN", "ROLE_SUPPLIER")) {
            log.info("User in auth {} has not any meaningful roles (only {}), trying to find, if represents any company or related user", originalAuth.getActiveUser(), originalAuth.getRole());

            final User user = originalAuth.getActiveUser();

            final List<BasicUser> allRepresentableUsers = representableUserLoader.getAllRepresentableUsers(user);
            // Only a single candidate is unambiguous; a user representing two companies keeps the
            // original authentication.
            if (allRepresentableUsers.size() == 1) {
                // The loader returns BasicUser entries, and they are resolved to a full User so
                // that its roles are available for the new authorities.
                final User relatedUser = userLoader.getUser(allRepresentableUsers.get(0));
                log.info("User {} has one related user {}, switching to it", user, relatedUser);
                // The department comes from the request, and the parameter is @NonNull, so a
                // request without a department fails here instead of switching.
                return createSwitchUserAuthentication(CompositeSuccessAuthentication.ofSingle(originalAuth), relatedUser, authRequest.getDepartment());
            }
            log.info("User {} has zero or more than one related users {}, cannot switch user", user, allRepresentableUsers);
        }
        return originalAuth;
    }

    private AuthoritiedSuccessAuthentication createSwitchUserAuthentication(CompositeSuccessAuthentication originalAuth, User targetUser, @NonNull Department ctx) {
        // The target user's own role strings become its authorities; the roles of the original
        // user are not carried over.
        final List<GrantedAuthority> targetUserAuths = AuthorityUtils.createAuthorityList(targetUser.getRole().toArray(new String[0]));

        final SimpleGrantedAuthority switchUserAuthority = new SimpleGrantedAuthority(SwitchedSuccessAuthentication.SWITCH_AUTHORITY_ROLE);

        // The marker role is appended after the target's roles, so a target with ROLE_READER
        // yields [ROLE_READER, ROLE_PREVIOUS_ADMINISTRATOR].
        final List<GrantedAuthority> extendedTargetUserAuths = ListUtil.createNewListAppending(targetUserAuths, switchUserAuthority);

        // Passing the original authentication along is what lets getAuthenticatedUser report the
        // user who actually signed in.
        return new SwitchedSuccessAuthentication(targetUser, ctx, extendedTargetUserAuths, originalAuth);
    }
}
