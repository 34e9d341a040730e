/*
 * Turns a login request into an LdapAuthentication in two steps. First it verifies the username
 * and password against LDAP. Then it looks up the one local user whose net ID matches the LDAP
 * username, ignoring case. A failure at either step ends the login with an exception, and the user
 * lookup runs only after verification succeeds.
 */
package cz.sollania.portaro.auth.ldap;

import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.BadLoginCredentialsException;
import cz.sollania.portaro.auth.external.ExternallyAuthenticatedUserIsNotInLocalException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.User;

import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.security.core.AuthenticationException;

import static cz.sollania.portaro.user.UserConstants.SearchParams.CASE_INSENSITIVE_NET_ID;

@FieldDefaults(makeFinal=true, level=AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class LdapAuthenticator implements Authenticator<LdapAuthenticationRequest, LdapAuthentication> {

	@NonNull LdapCredentialsVerifier ldapCredentialsVerifier;
	@NonNull ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

	@Override
	public LdapAuthentication authenticate(LdapAuthenticationRequest authRequest) throws AuthenticationException {
		Department currentDepartment = authRequest.getDepartment();
		String ldapUsername = authRequest.getLdapUsername();
		String ldapPassword = authRequest.getLdapPassword();

		try {
			ldapCredentialsVerifier.verify(currentDepartment, ldapUsername, ldapPassword);
		}
		catch (BadLoginCredentialsException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		// getMaxOne yields at most one user. The username is passed exactly as typed, and the
		// case-insensitive net ID parameter makes "JDoe" and "jdoe" find the same user.
		Optional<? extends User> user = userSearchLoader.getMaxOne(StaticParamsModifier
				.of(CASE_INSENSITIVE_NET_ID, List.of(ldapUsername)));
		// The LDAP server accepted the credentials but no local user matches, so this gets its own
		// exception rather than bad credentials.
		if (user.isEmpty())
			throw new ExternallyAuthenticatedUserIsNotInLocalException(ldapUsername, false);

		return new LdapAuthentication(user.get(), authRequest);
	}

}
