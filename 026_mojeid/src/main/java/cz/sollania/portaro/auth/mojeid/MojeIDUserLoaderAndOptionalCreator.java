/*
 * Resolves the local user for a MojeID OAuth2 login. It fetches the user-info document with the
 * access token, then tries to find a user in a fixed order: by MojeID id, then by legacy OpenID 2
 * id, then by email auto-pairing. A user found at any step is updated from the response by
 * MojeIDUserUpdater. If none is found, a new person is created from the populated command. Both
 * updating and creating run inside SideThreadAuthenticationIsolator.
 */
package cz.sollania.portaro.auth.mojeid;

import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.auth.oauth2.AuthUserLoaderAndOptionalCreator;
import cz.sollania.portaro.auth.oauth2.DepartmentedOAuth2AuthorizationCodeAuthenticationRequest;
import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.auth.oauth2.accesstoken.OAuth2TokenResponse;
import cz.sollania.portaro.auth.pairing.UserEligibleForEmailAutoPairingResolver;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.security.oauth2.client.registration.ClientRegistration.ProviderDetails;
import org.springframework.web.client.RestOperations;

import static org.springframework.util.Assert.state;

@Slf4j
@RequiredArgsConstructor
public class MojeIDUserLoaderAndOptionalCreator implements AuthUserLoaderAndOptionalCreator {

    @NonNull private final RestOperations rest;
    @NonNull private final ContextualFunction<OAuth2Provider, Department, ProviderDetails.@NonNull UserInfoEndpoint> userInfoUrlProvider;
    @NonNull private final UserEditationFactory userEditationFactory;
    @NonNull private final MojeIDUserLoader mojeIDUserLoader;
    @NonNull private final MojeIDPopulator mojeIDPopulator;
    @NonNull private final MojeIDUserUpdater mojeIDUserUpdater;
    @NonNull private final SideThreadAuthenticationIsolator authIsolator;
    @NonNull private final UserEligibleForEmailAutoPairingResolver userEligibleForEmailAutoPairingResolver;

    /**
     * Optional.or takes suppliers, so each later lookup runs only if every earlier one came back
     * empty. Email pairing is therefore never tried for a user already matched by an identifier.
     */
    @Override
    public User getOrCreateAndGetUser(DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest, OAuth2TokenResponse token) {
        var userInfoResponse = response(authRequest, token);

        return mojeIDUserLoader.findUserByMojeIDId(userInfoResponse.sub())
                .or(() -> mojeIDUserLoader.findUserByOldOpenid2Id(userInfoResponse.openId2Id()))
                .or(() -> getOptionalUserByEmail(authRequest.getDepartment(), userInfoResponse))
                .map(user -> mojeIDUserUpdater.update(authRequest.getDepartment(), user, userInfoResponse))
                .orElseGet(() -> createNonExistingUser(authRequest.getDepartment(), userInfoResponse));
    }

    @NonNull
    private MojeIDUserInfoResponse response(DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest, OAuth2TokenResponse token) {
        var request = createRequest(token);
        var userInfoEndpoint = userInfoUrlProvider.getOn(authRequest.getProvider(), authRequest.getDepartment());

        var response = rest.exchange(userInfoEndpoint.getUri(), HttpMethod.GET, request, MojeIDUserInfoResponse.class);
        var body = response.getBody();
        state(body != null, "MojeID user info response body must be not null.");
        return body;
    }

    /**
     * The command is populated before entering the isolator, and only the save of the new person
     * runs under the authentication that getAuthenticated supplies.
     */
    private User createNonExistingUser(Department ctx, MojeIDUserInfoResponse userInfoResponse) {
        log.info("Externally authenticated user not found in local database by new MojeID '{}' or old MojeID '{}' or emails '{}'. Creating new non existing user.", userInfoResponse.sub(), userInfoResponse.openId2Id(), getAllUserEmail(userInfoResponse));

        PersonEditationCommand externalUser = mojeIDPopulator.populate(ctx, userInfoResponse);

        return authIsolator.getAuthenticated(ctx, currentAuth ->
                userEditationFactory.ofNewPerson(ctx, currentAuth)
                        .apply(externalUser)
                        .user());
    }

    @NonNull
    private Optional<? extends User> getOptionalUserByEmail(Department ctx,  MojeIDUserInfoResponse userInfoResponse) {
        var emails = getAllUserEmail(userInfoResponse);
        return userEligibleForEmailAutoPairingResolver.resolve(ctx, emails);
    }

    /**
     * Collects the non-null addresses in the order email, emailNotify, emailNext, so the list
     * holds zero to three entries. Duplicates are kept: if email and emailNext both hold the same
     * address, that address appears twice.
     */
    private List<String> getAllUserEmail(MojeIDUserInfoResponse userInfoResponse) {
        List<String> emails = new ArrayList<>();
        if (userInfoResponse.email() != null) {
            emails.add(userInfoResponse.email());
        }
        if (userInfoResponse.emailNotify() != null) {
            emails.add(userInfoResponse.emailNotify());
        }
        if (userInfoResponse.emailNext() != null) {
            emails.add(userInfoResponse.emailNext());
        }
        return emails;
    }

    /**
     * The token's access token becomes an "Authorization: Bearer …" header on a request that has
     * no body.
     */
    private static HttpEntity<?> createRequest(OAuth2TokenResponse token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(token.accessToken());
        return new HttpEntity<>(headers);
    }

}
