package cz.sollania.portaro.auth;

import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Signs a user in by username and password (one way of checking them, e.g. internal or LDAP).
 */
public interface PasswordAuthenticator {

    /**
     * @throws BadLoginCredentialsException when the username or password is wrong
     */
    AuthoritiedSuccessAuthentication authenticate(String username, String password, Department ctx, HttpServletRequest httpRequest);
}
