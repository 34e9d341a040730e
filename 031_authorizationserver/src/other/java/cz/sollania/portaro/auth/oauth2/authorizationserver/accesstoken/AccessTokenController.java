/*
 * Serves the OAuth2 token endpoint. GET is always rejected, and only POST issues tokens. A POST
 * needs an already authenticated caller and a grant_type of client_credentials or password. It
 * then parses the optional scope, works out which user the token is for, and hands off to
 * TokenCreator with the current department. With client_credentials the token goes to the caller's
 * own active user. With password, the submitted username and password are authenticated in the
 * current department, and the token goes to the user they identify.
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
import cz.sollania.portaro.user.AuthableUser;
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

@RequestMapping(AccessTokenController.TOKEN_ENDPOINT)
@Slf4j
@RequiredArgsConstructor
@ResponseBody
public class AccessTokenController extends GenericApiController {

    /**
     * The configuration reuses this constant to build its path matchers, so changing it moves the
     * error handling and JSON negotiation along with the mapping.
     */
    public static final String TOKEN_ENDPOINT = "/oauth/token";

    @NonNull
    private final TokenCreator tokenCreator;
    @NonNull
    private final CompositePasswordAuthenticator compositePasswordAuthenticator;

    @GetMapping
    public void get() throws HttpRequestMethodNotSupportedException {
        // The exception lists POST as the only supported method.
        throw new HttpRequestMethodNotSupportedException("GET", Set.of("POST"));
    }

    @PostMapping
    public OAuth2TokenResponse post(@RequestParam("grant_type") String grantType,
                                    @RequestParam(value = "scope", required = false) @Nullable String spaceSeparatedScopes,
                                    @RequestParam(value = "username", required = false) String username,
                                    @RequestParam(value = "password", required = false) String password,
                                    @CurrentDepartment Department currentDepartment,
                                    UserAuthentication currentAuth,
                                    HttpServletRequest httpRequest){

        // This check runs before the grant type is examined. Even a password-grant request must
        // therefore come from an authenticated caller, or it fails with NotLoggedInException.
        NotLoggedInException.throwIfNot(currentAuth.isEvided(), "Cannot create oauth2 access token to anonymous user", Texts.ofNative("Cannot create oauth2 access token to anonymous user"));

        // The comparison uses String.equals, so it is exact and case-sensitive. For example,
        // "Password" is rejected as unsupported.
        if (!grantType.equals(AuthorizationGrantType.CLIENT_CREDENTIALS.getValue()) &&
                !grantType.equals(AuthorizationGrantType.PASSWORD.getValue()))
            throw new UnsupportedGrantTypeException(grantType, Texts.ofNative("Only %s=%s is supported".formatted("grant_type", AuthorizationGrantType.CLIENT_CREDENTIALS.getValue())));

        // The scope parameter is optional, so spaceSeparatedScopes may be null at this point.
        Scope scopes = Scope.parse(spaceSeparatedScopes);

        AuthableUser activeUser = getActiveUser(grantType, currentAuth, username, password, currentDepartment, httpRequest);

        // The token is saved and scoped to the department of the current request.
        return this.tokenCreator.createToken(activeUser, scopes, currentDepartment);
    }

    /**
     * This method assumes post has already validated grantType. Any value other than
     * client_credentials is handled as the password grant.
     */
    public AuthableUser getActiveUser(@NonNull String grantType, @NonNull UserAuthentication currentAuth, @Nullable String username, @Nullable String password, @NonNull Department ctx, @NonNull HttpServletRequest httpRequest){
        if (grantType.equals(AuthorizationGrantType.CLIENT_CREDENTIALS.getValue())){
            // In this branch the username and password parameters are ignored.
            return currentAuth.getActiveUser();//klient/s ověřený uživatel
        } else {//grant_type == password
            //použijí se username a password, chceme vytvořit přístupový token uživateli samému
            Assert.state(username != null, "Username must not be null when using password grant type.");
            // Assert.state throws IllegalStateException when the condition is false. A missing
            // username or password therefore fails the request before authentication is attempted.
            Assert.state(password != null, "Password must not be null when using password grant type.");

            // Credentials are checked through the composite authenticator against the given
            // department and request. The active user of the resulting authentication is the one
            // who receives the token.
            return compositePasswordAuthenticator.authenticate(username, password, ctx, httpRequest)
                    .getActiveUser();
        }
    }
}
