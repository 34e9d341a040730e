/*
 * Ends a user's server-side login state as one logout step: it drops the HTTP session if the
 * request has one, then has the injected cleaner clear the current authentication.
 */
package cz.sollania.portaro.auth.logout;

import cz.sollania.portaro.auth.AuthenticationCleaner;
import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class HolderCleaningLogouter implements Logouter {

    @NonNull
    private final AuthenticationCleaner authenticationCleaner;

    @Override
    public void logout(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull CompositeSuccessAuthentication currentAuthentication) {
        // getSession(false) avoids creating a session just to invalidate it; with no session, only
        // the cleaner runs.
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.invalidate();
        }
        authenticationCleaner.clearAuthentication();
    }
}
