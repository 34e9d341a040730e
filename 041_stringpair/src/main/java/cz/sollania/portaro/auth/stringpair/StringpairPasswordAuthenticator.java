/*
 * Turns a username, password, department and servlet request into an authentication request and
 * runs it through the injected authenticator. authenticate leaves the authentication holder
 * untouched, while authenticateAndHold calls it and then adds the successful result to the holder.
 */
package cz.sollania.portaro.auth.stringpair;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.PasswordAuthenticator;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;

@RequiredArgsConstructor
public class StringpairPasswordAuthenticator implements PasswordAuthenticator {

    /**
     * Because the field is final and initialised here, Lombok leaves it out of the generated
     * constructor, so only the authenticator and holder are injected. It captures request details
     * such as the remote address and session id.
     */
    @NonNull
    private final AuthenticationDetailsSource<HttpServletRequest, ?> authenticationDetailsSource = new WebAuthenticationDetailsSource();
    @NonNull
    private final Authenticator<StringPairAuthenticationRequest, ? extends AuthoritiedSuccessAuthentication> authenticator;
    @NonNull
    private final AuthenticationHolder authenticationHolder;

    public AuthoritiedSuccessAuthentication authenticate(String username, String password, Department currentDepartment, HttpServletRequest httpRequest){
        StringPairAuthenticationRequest authRequest = new StringPairAuthenticationRequest(currentDepartment, username, password);
        // Details are attached before the authenticator runs, so the authenticator sees where the
        // request came from.
        authRequest.setDetails(authenticationDetailsSource.buildDetails(httpRequest));

        return authenticator.authenticate(authRequest);
    }

    public AuthoritiedSuccessAuthentication authenticateAndHold(String username, String password, Department currentDepartment, HttpServletRequest httpRequest){
        AuthoritiedSuccessAuthentication successAuth = authenticate(username, password, currentDepartment, httpRequest);
        authenticationHolder.addAuthentication(successAuth);

        return successAuth;
    }
}
