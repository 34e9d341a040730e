/*
 * LDAP login request for a department, storing the username and password as a string pair of
 * credentials.
 */
package cz.sollania.portaro.auth.ldap;

import cz.sollania.portaro.auth.stringpair.StringPairAuthenticationRequest;
import cz.sollania.portaro.department.Department;

public class LdapAuthenticationRequest extends StringPairAuthenticationRequest {

	public LdapAuthenticationRequest(Department department, String username, String password) {
		super(department, username, password);
	}

	/**
	 * Index 0 is the username and index 1 is the password, in constructor order.
	 */
	public String getLdapUsername() {
		return getCredentials()[0];
	}

	public String getLdapPassword() {
		return getCredentials()[1];
	}

}
