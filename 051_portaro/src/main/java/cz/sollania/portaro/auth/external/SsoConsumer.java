package cz.sollania.portaro.auth.external;

import cz.sollania.portaro.auth.AuthenticationException;

import jakarta.servlet.http.HttpServletRequest;

/**
 * The web side of a single sign-on at an external identity provider (CAS, E-ZAK, OpenID...): tells
 * whether a request returns from the provider, builds the url sending the user to the provider, and
 * turns the returning request into an authentication request.
 *
 * @param <AUTH_REQUEST> authentication request built from the returning request
 */
public interface SsoConsumer<AUTH_REQUEST> {

    /**
     * Whether the request returns from the provider with its answer (e.g. a ticket or a token).
     */
    boolean containsExternalAuthRequest(HttpServletRequest request);

    /**
     * Whether the request returns from the provider, where the user cancelled the login.
     */
    default boolean containsExternalCancelRequest(HttpServletRequest request) {
        return false;
    }

    /**
     * Url of the provider's login, which sends the user back here afterwards.
     */
    String createSSORedirectUrl(HttpServletRequest request) throws AuthenticationException;

    AUTH_REQUEST createAuthenticationRequest(HttpServletRequest request);
}
