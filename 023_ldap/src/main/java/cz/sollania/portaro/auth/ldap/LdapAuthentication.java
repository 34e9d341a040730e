/*
 * Successful LDAP login: the local user plus the originating request, whose credentials stay
 * readable.
 */
package cz.sollania.portaro.auth.ldap;

import cz.sollania.portaro.auth.stringpair.StringPairAuthentication;
import cz.sollania.portaro.auth.stringpair.StringPairAuthenticationRequest;
import cz.sollania.portaro.user.User;

public class LdapAuthentication extends StringPairAuthentication {

	public LdapAuthentication(User user, StringPairAuthenticationRequest request) {
		super(user, request);
	}

	/**
	 * Index 0 holds the username and index 1 the password, matching LdapAuthenticationRequest.
	 */
	public String getLdapUsername() {
		return getCredentials()[0];
	}

	public String getLdapPassword() {
		return getCredentials()[1];
	}

}
