/*
 * Adapts the LDAP authenticator to the PasswordAuthenticator form used by the controller and the
 * composite password authenticator. authenticate builds an LdapAuthenticationRequest, adds web
 * details taken from the servlet request and delegates, without storing anything.
 * authenticateAndHold also adds the result to the AuthenticationHolder.
 */
package cz.sollania.portaro.auth.ldap;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.PasswordAuthenticator;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;

@FieldDefaults(makeFinal=true, level=AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class LdapPasswordAuthenticator implements PasswordAuthenticator {

	/**
	 * Initialized here, so the generated constructor leaves it out and takes only the
	 * authenticator and the holder.
	 */
	@NonNull AuthenticationDetailsSource<HttpServletRequest, ?> authenticationDetailsSource
			= new WebAuthenticationDetailsSource();
	@NonNull Authenticator<LdapAuthenticationRequest, ? extends AuthoritiedSuccessAuthentication> authenticator;
	@NonNull AuthenticationHolder authenticationHolder;

	public AuthoritiedSuccessAuthentication authenticate(String username, String password, Department ctx,
			HttpServletRequest httpRequest) {
		LdapAuthenticationRequest authRequest = new LdapAuthenticationRequest(
				ctx,
				username,
				password
		);
		// WebAuthenticationDetailsSource builds the request's remote address and session id into
		// the details attached to the authentication request.
		authRequest.setDetails(authenticationDetailsSource.buildDetails(httpRequest));
		return authenticator.authenticate(authRequest);
	}

	public AuthoritiedSuccessAuthentication authenticateAndHold(String username, String password, Department currentDepartment,
			HttpServletRequest httpRequest) {
		// If authentication throws, nothing is added to the holder.
		AuthoritiedSuccessAuthentication successAuth = authenticate(username, password, currentDepartment, httpRequest);
		authenticationHolder.addAuthentication(successAuth);
		return successAuth;
	}

}
