/*
 * Resolves the local user for a finished BankID OAuth2 login. getId calls the department's
 * user-info endpoint with the access token, saves a login event and wraps the body with the
 * refresh token. Both public methods then validate that the authentication is acceptable, look the
 * user up by BankID id (sub) or, failing that, by e-mail auto-pairing, and push the BankID data
 * into that user through the updater. getUser throws when no user is found, while getOptionalUser
 * returns empty.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.auth.bankid.reponse.BankIDUserInfoResponse;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.auth.external.ExternallyAuthenticatedUserIsNotInLocalException;
import cz.sollania.portaro.auth.oauth2.AuthUserLoader;
import cz.sollania.portaro.auth.oauth2.DepartmentedOAuth2AuthorizationCodeAuthenticationRequest;
import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.auth.oauth2.accesstoken.OAuth2TokenResponse;
import cz.sollania.portaro.auth.pairing.UserEligibleForEmailAutoPairingResolver;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.user.User;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.util.Assert;
import org.springframework.web.client.RestOperations;

@RequiredArgsConstructor
public class BankIDUserInfoFetchingUserLoader implements AuthUserLoader {

    @NonNull
    private final RestOperations rest;

    @NonNull
    private final BankIDUserLoader bankIDUserLoader;

    @NonNull
    private final ContextualFunction<OAuth2Provider, Department, ClientRegistration.ProviderDetails.@NonNull UserInfoEndpoint> userInfoUrlProvider;

    @NonNull
    private final BankIDUserInfoUserUpdater bankIDUserInfoUserUpdater;

    @NonNull
    private final Eventer eventer;

    /**
     * Supplies the user under whose absolute-authenticity auth the login event is saved.
     */
    @NonNull
    private final Provider<@NonNull User> bankIDUserProvider;

    @NonNull
    private final BankIDLoginEventNameResolver bankIDLoginEventNameResolver;

    @NonNull
    private final BankIDAcceptableAuthenticationValidator bankIDAcceptableAuthenticationValidator;

    @NonNull
    private final ManualInterventionRequiredValidator manualInterventionRequiredValidator;

    @NonNull
    private final UserEligibleForEmailAutoPairingResolver userEligibleForEmailAutoPairingResolver;

    /**
     * The login event is already saved inside getId, before acceptability validation, so a
     * rejected login is still recorded. Here the user is updated first and then checked for manual
     * intervention, the opposite order to getOptionalUser. If neither sub nor e-mail finds a user,
     * the exception carries the sub.
     */
    public User getUser(DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest, OAuth2TokenResponse token) {
        var userInfoResponse = getId(authRequest, token);
        bankIDAcceptableAuthenticationValidator.validOrThrow(authRequest.getDepartment(), userInfoResponse.userInfo());
        // Optional.or runs the e-mail lookup lazily, only when no user is linked to the BankID
        // sub.
        return bankIDUserLoader.findUserByBankIDId(userInfoResponse.userInfo().sub())
                .or(() -> getOptionalUserByEmail(authRequest.getDepartment(), userInfoResponse))
                .map(user -> bankIDUserInfoUserUpdater.update(authRequest.getDepartment(), user, userInfoResponse))
                .map(user -> manualInterventionRequiredValidator.validOrThrow(authRequest.getDepartment(), user))
                .orElseThrow(() -> new ExternallyAuthenticatedUserIsNotInLocalException(userInfoResponse.userInfo().sub(), false));
    }

    @Override
    public Optional<User> getOptionalUser(DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest, OAuth2TokenResponse token) {
        var userInfoResponse = getId(authRequest, token);
        bankIDAcceptableAuthenticationValidator.validOrThrow(authRequest.getDepartment(), userInfoResponse.userInfo());
        return bankIDUserLoader.findUserByBankIDId(userInfoResponse.userInfo().sub())
                .or(() -> getOptionalUserByEmail(authRequest.getDepartment(), userInfoResponse))
                .map(user -> manualInterventionRequiredValidator.validOrThrow(authRequest.getDepartment(), user))
                .map(user -> bankIDUserInfoUserUpdater.update(authRequest.getDepartment(), user, userInfoResponse));
    }

    private Optional<User> getOptionalUserByEmail(Department ctx, BankIDUserInfoResult userInfoResponse) {
        String email = userInfoResponse.userInfo().email();
        // BankID may not provide an e-mail
        if (email == null) {
            return Optional.empty();
        }
        // The single e-mail is wrapped in a one-element list; the resolver decides whether an
        // existing user qualifies for automatic pairing.
        return userEligibleForEmailAutoPairingResolver.resolve(ctx, List.of(email));
    }

    @NonNull
    private BankIDUserInfoResult getId(DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest, OAuth2TokenResponse token) {
        // The event author is taken from bankIDUserProvider, not from the person logging in.
        var bankIDCurrentAuth = CurrentAuth.createWithAbsoluteAuthenticity(bankIDUserProvider.get());

        var request = createRequest(token);
        var userInfoEndpoint = userInfoUrlProvider.getOn(authRequest.getProvider(), authRequest.getDepartment());
        var response = rest.exchange(
                userInfoEndpoint.getUri(), HttpMethod.GET, request, BankIDUserInfoResponse.class
        );
        var body = response.getBody();
        // A missing body stops the login with IllegalStateException before any event is saved.
        Assert.state(body != null, "BankID user info response body must be not null.");
        // The event name depends on both the body and the granted scopes; UUID.fromString requires
        // sub to be a UUID string and throws IllegalArgumentException otherwise, so no result is
        // returned.
        eventer.save(
                bankIDLoginEventNameResolver.resolve(body, token.scope()),
                bankIDCurrentAuth,
                authRequest.getDepartment(),
                new BankIDEventData(token.scope()),
                UUID.fromString(body.sub())
        );
        // The refresh token from the token response travels with the body so the populator can
        // store it as a service property.
        return new BankIDUserInfoResult(body, token.refreshToken());
    }

    /**
     * The request has no body and only an Authorization: Bearer header with the access token.
     */
    private static HttpEntity<?> createRequest(OAuth2TokenResponse token) {
        var headers = new HttpHeaders();
        headers.setBearerAuth(token.accessToken());
        return new HttpEntity<>(headers);
    }

}
