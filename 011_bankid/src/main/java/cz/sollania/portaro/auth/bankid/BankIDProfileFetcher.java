/*
 * Fetches the BankID user profile with an OAuth2 access token, records a login event, and returns
 * the profile paired with the refresh token. The steps run in order: build a bearer-authenticated
 * request, GET the department's profile URL, require a non-null body, save the event, then wrap
 * the result. The event is saved before the result is returned, so it exists even if the caller
 * later rejects the profile.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.bankid.reponse.BankIDProfileResponse;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.token.Scope;
import cz.sollania.portaro.user.User;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.Assert;
import org.springframework.web.client.RestOperations;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class BankIDProfileFetcher {

    @NonNull RestOperations rest;
    @NonNull ContextualProvider<Department, @NonNull String> profileUrlProvider;
    @NonNull Eventer eventer;
    /**
     * Supplies the user the login event is attributed to, not the person who is logging in.
     */
    @NonNull Provider<@NonNull User> bankIDUserProvider;
    @NonNull BankIDLoginEventNameResolver bankIDLoginEventNameResolver;

    public BankIDProfileResult fetchProfileInfo(Department ctx, String accessToken, String refreshToken, Scope scope) {
        HttpEntity<?> request = createRequest(accessToken);
        String profileUrl = profileUrlProvider.getOn(ctx);
        // The empty array is the URI-variables argument, so the profile URL is used without
        // placeholder expansion.
        ResponseEntity<BankIDProfileResponse> response = rest.exchange(
                profileUrl,
                HttpMethod.GET,
                request,
                BankIDProfileResponse.class,
                new Object[0]);

        BankIDProfileResponse body = response.getBody();
        // Assert.state throws IllegalStateException on a missing body, before any event is saved.
        Assert.state(body != null, "BankID profile response body must be not null.");

        UserAuthentication bankIDCurrentAuth = CurrentAuth.createWithAbsoluteAuthenticity(bankIDUserProvider.get());
        // The event name depends on both the profile and the granted scope. The event is keyed by
        // sub parsed as a UUID, and UUID.fromString throws IllegalArgumentException if sub is not
        // in UUID form.
        eventer.save(bankIDLoginEventNameResolver.resolve(body, scope),
                bankIDCurrentAuth,
                ctx,
                new BankIDEventData(scope),
                UUID.fromString(body.sub()));

        return new BankIDProfileResult(body, refreshToken);
    }

    private static HttpEntity<?> createRequest(String accessToken) {
        HttpHeaders headers = new HttpHeaders();
        // Sends the token as an "Authorization: Bearer <token>" header; no other headers are set.
        headers.setBearerAuth(accessToken);
        return new HttpEntity<>(headers);
    }

}
