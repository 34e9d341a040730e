/*
 * Declares three security actions, each with a User subject, for creating a user's credentials,
 * username and password.
 */
package cz.sollania.portaro.auth.credreg;

import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.user.User;

public class CredentialsRegistrationSecurityActions {

    public static final Action<User> USER_CREDENTIALS_CREATE = Action.withSubject("UserCredentialsCreate", User.class);

    public static final Action<User> USER_USERNAME_CREATE = Action.withSubject("UserUsernameCreate", User.class);

    public static final Action<User> USER_PASSWORD_CREATE = Action.withSubject("UserPasswordCreate", User.class);

}
