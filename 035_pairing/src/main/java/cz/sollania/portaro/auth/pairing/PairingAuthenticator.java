/*
 * Wraps another authenticator so that a successful sign-in of a second identity is merged into the
 * user who is already signed in. The wrapped authenticator runs first, and its failure propagates
 * unchanged. Only after it succeeds does the code read the authentication holder. When a current
 * sign-in exists, its active user is a Person and its roles lack ROLE_EVIDED, the merger receives
 * the request's department, the current authentication, the current user tagged as INTERNAL and
 * the newly authenticated user. In every case the caller gets the wrapped authenticator's result
 * unchanged.
 */
package cz.sollania.portaro.auth.pairing;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.process.AuthenticationRequest;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.SourcedUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.merge.UserMerger;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.AuthenticationException;
import org.springframework.util.Assert;

/**
 * Dekorátor autentizátoru, který pro úspěšné přihlášení zajistí současné spojení uživatele v aktivní
 * autentizaci s uživatelem nově přihlášené identity.
 */
@Deprecated
@Slf4j
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"attachedAuthAuthenticator", "userMerger", "authenticationHolder", "userEditationFactory"})})
public class PairingAuthenticator<
        AUTH_REQUEST extends AuthenticationRequest<?>,
        SUCCESS_AUTH extends AuthoritiedSuccessAuthentication>
        implements Authenticator<AUTH_REQUEST, SUCCESS_AUTH> {

    @NonNull
    private final Authenticator<AUTH_REQUEST, SUCCESS_AUTH> attachedAuthAuthenticator;
    @NonNull
    private final UserMerger<Department> userMerger;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final UserEditationFactory userEditationFactory;

    /**
     * Provede autentizaci voleným API.
     *
     * @param attachedAuthRequest požadavek na autentizaci druhé identity
     * @return připojená autentizace
     * @throws AuthenticationException při neúspěšné autentizaci druhé identity
     */
    @Override
    public SUCCESS_AUTH authenticate(final AUTH_REQUEST attachedAuthRequest) throws AuthenticationException {
        // Delegating first means an AuthenticationException aborts the call before any merging, so
        // a failed second sign-in never touches the current user.
        final SUCCESS_AUTH attachedSuccessAuth = attachedAuthAuthenticator.authenticate(attachedAuthRequest);
        // Spring's Assert throws IllegalArgumentException for a null result or one of another
        // type, before the holder is consulted.
        Assert.isInstanceOf(AuthoritiedSuccessAuthentication.class, attachedSuccessAuth);

        // Without an existing sign-in there is nothing to pair with, so the new authentication is
        // returned as it is.
        if (authenticationHolder.isPresent()) {
            final UserAuthentication currentAuth = authenticationHolder.getCurrentAuth();

            // The merge runs only for a current user that is a Person and whose roles lack
            // ROLE_EVIDED. Any other user type, or an evided current sign-in, skips it.
            if (currentAuth.getActiveUser() instanceof Person
                    && !currentAuth.getRole().contains("ROLE_EVIDED")) {

                // The department comes from the second identity's request, not from the current
                // authentication.
                final Department department = attachedAuthRequest.getDepartment();
                final User currentAuthUser = currentAuth.getActiveUser();
                final User attachedAuthUser = attachedSuccessAuth.getActiveUser();
                // The merger saves the target; the provider of the current sign-in is not known here.
                userMerger.merge(department, currentAuth, new SourcedUser(currentAuthUser, SourceOfData.INTERNAL), attachedAuthUser);
                log.info("Successfully paired new authentication {} and current authentication {}", attachedSuccessAuth, currentAuth);
            }
        }

        // Returned whether a merge happened or not.
        return attachedSuccessAuth;
    }
}
