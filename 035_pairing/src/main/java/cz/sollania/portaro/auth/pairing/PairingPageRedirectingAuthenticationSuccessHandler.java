/*
 * Decides where a browser goes right after a successful sign-in. It reads the roles of the
 * holder's current authentication. A sign-in that is externally authenticated but not evided is
 * redirected to the pairing page. Any other sign-in is passed unchanged to the wrapped handler.
 */
package cz.sollania.portaro.auth.pairing;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

/**
 * Redirects a newly authenticated user, who is externally authenticated but not yet evided,
 * to the account pairing page; otherwise delegates to the wrapped {@link AuthenticationSuccessHandler}.
 */
@Slf4j
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"delegate", "authenticationHolder"})})
public class PairingPageRedirectingAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

    @NonNull
    private final AuthenticationSuccessHandler delegate;

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    // Fixed to the controller's path rather than injected, so every instance redirects to the same
    // page.
    @NonNull
    private final String pairingPageUrl = PairingPageController.SHOW_ACCOUNT_PAIRING;

    // A single redirect strategy instance is reused across all requests.
    @NonNull
    private final DefaultRedirectStrategy redirectStrategy = new DefaultRedirectStrategy();

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request,
                                        HttpServletResponse response,
                                        Authentication authentication) throws IOException, ServletException {
        // Roles are read from the holder's current authentication, not from the Authentication
        // argument. That argument is only passed on to the delegate.
        UserAuthentication newAuth = authenticationHolder.getCurrentAuth();
        Set<String> newAuthUserRoles = newAuth.getRole();
        // Redirects only when both conditions hold. For example, roles
        // {ROLE_EXTERNALLY_AUTHENTICATED} redirect, while adding ROLE_EVIDED sends the request to
        // the delegate.
        if (newAuthUserRoles.contains("ROLE_EXTERNALLY_AUTHENTICATED") && !newAuthUserRoles.contains("ROLE_EVIDED")) {
            log.info("Newly authenticated user is pairable and not paired, redirecting to pairing page '{}'", pairingPageUrl);
            // Redirecting ends the handling here. The delegate is never called on this branch, so
            // its own response does not happen.
            redirectStrategy.sendRedirect(request, response, pairingPageUrl);
        } else {
            log.debug("Authentication is not pairable, delegating to {}", this.delegate.getClass().getSimpleName());
            delegate.onAuthenticationSuccess(request, response, authentication);
        }
    }
}
