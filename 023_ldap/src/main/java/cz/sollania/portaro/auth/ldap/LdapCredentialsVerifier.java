/*
 * Checks a username and password for a department, signalling rejection with
 * BadLoginCredentialsException.
 */
package cz.sollania.portaro.auth.ldap;

import cz.sollania.portaro.auth.BadLoginCredentialsException;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;

public interface LdapCredentialsVerifier {

	void verify(@NonNull Department currentDepartment, String username, String password) 
			throws BadLoginCredentialsException;

}
