/*
 * Contract for removing a user's login credentials, as called by the credentials-delete endpoint.
 */
package cz.sollania.portaro.auth.internal.credentials;

import cz.sollania.portaro.user.User;

public interface UserCredentialsDeleter {

    void deleteCredentials(User user);
}
