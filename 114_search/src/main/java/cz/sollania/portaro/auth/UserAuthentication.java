package cz.sollania.portaro.auth;

/**
 * Who is signed in, and how, for the current request.
 */
public interface UserAuthentication extends BasicUserAuthentication {
}
