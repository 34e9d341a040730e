/*
 * Authenticates an authorization-code login in three steps. It first redeems the code at the
 * provider's token endpoint for the request's department. It then resolves or creates the user
 * from the request and the token response. Finally it wraps that user and department in a success
 * authentication that carries the request's details.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.oauth2.DepartmentedOAuth2AuthorizationCodeAuthenticationRequest;
import cz.sollania.portaro.auth.oauth2.accesstoken.OAuth2TokenResponse;
import cz.sollania.portaro.auth.oauth2.client.OAuth2AuthorizationCodeFlowTokenCommand;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.security.core.AuthenticationException;

@AllArgsConstructor
public class OAuth2AuthorizationCodeAuthenticator
        implements Authenticator<DepartmentedOAuth2AuthorizationCodeAuthenticationRequest, OAuth2AuthorizationCodeSuccessAuthentication> {

    @NonNull
    private final ContextualFunction<OAuth2AuthorizationCodeFlowTokenCommand, Department, OAuth2TokenResponse> accessTokenProvider;
    @NonNull
    private final DispatchingByRegistrationSupportOAuth2UserLoaderOrCreator userProvider;

    /**
     * Any exception from the token exchange or the user lookup propagates, so no success
     * authentication is built on failure.
     */
    @Override
    public OAuth2AuthorizationCodeSuccessAuthentication authenticate(
            DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest) throws AuthenticationException {

        OAuth2TokenResponse tokenResponse = exchangeCodeWithToken(authRequest);
        // The token exchange must come first because user resolution takes the token response as
        // input.
        User user = userProvider.getOrCreateAndGetUser(authRequest, tokenResponse);
        OAuth2AuthorizationCodeSuccessAuthentication successAuth =
                new OAuth2AuthorizationCodeSuccessAuthentication(user, authRequest.getDepartment());
        // Copies the request's details onto the resulting authentication.
        successAuth.setDetails(authRequest.getDetails());
        return successAuth;
    }

    private OAuth2TokenResponse exchangeCodeWithToken(DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest) {
        // The redirect URI is passed along because the OAuth 2.0 code exchange expects the same
        // redirect URI that was sent when the code was requested.
        OAuth2AuthorizationCodeFlowTokenCommand command =
                new OAuth2AuthorizationCodeFlowTokenCommand(
                        authRequest.getProvider(), authRequest.getCode(), authRequest.getRedirectUri());
        // The department is the context that selects which client registration and credentials the
        // exchange uses.
        return accessTokenProvider.getOn(command, authRequest.getDepartment());
    }

}
