/*
 * Serves the OAuth2 token endpoint, where a POST passes three checks in a fixed order: an
 * authenticated caller, a supported grant type, then optional scopes. It then resolves the user
 * the token is for and hands user, scopes and current department to TokenCreator, which stores the
 * token and builds the response. A GET is refused with a method-not-supported error that names
 * POST. Because the anonymous check runs before grant_type is examined, even the password grant
 * requires an already authenticated caller.
 */
package cz.sollania.portaro.auth.oauth2.authorizationserver.accesstoken;

import cz.sollania.portaro.auth.CompositePasswordAuthenticator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.oauth2.AuthorizationGrantType;
import cz.sollania.portaro.auth.oauth2.UnsupportedGrantTypeException;
import cz.sollania.portaro.auth.oauth2.accesstoken.OAuth2TokenResponse;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.NotLoggedInException;
import cz.sollania.portaro.token.Scope;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Issues bearer tokens to a caller that is already authenticated by other means: through the
 * client_credentials grant for the caller itself, through the password grant for the user of the
 * given username and password.
 */
@Slf4j
@RequiredArgsConstructor
@RequestMapping(AccessTokenController.TOKEN_ENDPOINT)
@ResponseBody
public class AccessTokenController extends GenericApiController {

    /**
     * The configuration uses this path both for error handling and for JSON negotiation, so
     * changing it moves the mapping and both registrations together.
     */
    public static final String TOKEN_ENDPOINT = "/oauth/token";

    @NonNull
    private final TokenCreator tokenCreator;
    @NonNull
    private final CompositePasswordAuthenticator compositePasswordAuthenticator;

    @GetMapping
    public void get() throws HttpRequestMethodNotSupportedException {
        throw new HttpRequestMethodNotSupportedException("GET", Set.of("POST"));
    }

    @PostMapping
    public OAuth2TokenResponse post(
            @RequestParam("grant_type") String grantType,
            @RequestParam(value = "scope", required = false) @Nullable String spaceSeparatedScopes,
            @RequestParam(value = "username", required = false) @Nullable String username,
            @RequestParam(value = "password", required = false) @Nullable String password,
            @CurrentDepartment Department currentDepartment,
            UserAuthentication currentAuth,
            HttpServletRequest httpRequest) {
        // isEvided is the authenticated-caller test. An anonymous caller gets NotLoggedInException
        // here for every grant type, before an invalid grant_type is reported.
        NotLoggedInException.throwIfNot(currentAuth.isEvided(),
                "Cannot create oauth2 access token to anonymous user",
                Texts.ofNative("Cannot create oauth2 access token to anonymous user"));
        // Any grant type other than client_credentials and password, including an empty string,
        // ends in an unsupported grant type error.
        if (!grantType.equals(AuthorizationGrantType.CLIENT_CREDENTIALS.getValue())
                && !grantType.equals(AuthorizationGrantType.PASSWORD.getValue())) {
            throw new UnsupportedGrantTypeException(grantType,
                    Texts.ofNative("Only %s=%s is supported".formatted("grant_type",
                            AuthorizationGrantType.CLIENT_CREDENTIALS.getValue())));
        }
        // A missing scope parameter yields an empty set, which TokenCreator turns into an unset
        // scope in the response.
        Set<String> scopes = getScopes(spaceSeparatedScopes);

        return tokenCreator.createToken(getActiveUser(grantType, currentAuth, username, password, currentDepartment, httpRequest), scopes, currentDepartment);
    }

    /**
     * With client_credentials the token is the caller's; with password it is of the user whose
     * credentials are given, checked by the password sign-ins of the department (wrong ones fail
     * as at the sign-in).
     */
    private BasicUser getActiveUser(String grantType, UserAuthentication currentAuth, @Nullable String username, @Nullable String password, Department ctx, HttpServletRequest httpRequest) {
        // For client_credentials no username or password is read, even if they were sent.
        if (grantType.equals(AuthorizationGrantType.CLIENT_CREDENTIALS.getValue())) {
            return currentAuth.getActiveUser();
        }
        // The password grant requires both parameters; a missing one fails here with
        // IllegalStateException from Assert.state, before any authentication attempt is made.
        Assert.state(username != null, "Username must not be null when using password grant type.");
        Assert.state(password != null, "Password must not be null when using password grant type.");
        return compositePasswordAuthenticator.authenticate(username, password, ctx, httpRequest).getActiveUser();
    }

    private Set<String> getScopes(String spaceSeparatedScopes) {
        Set<String> scopes;
        if (spaceSeparatedScopes != null) {
            scopes = Scope.parse(spaceSeparatedScopes);
        } else {
            scopes = Set.of();
        }
        return scopes;
    }
}
