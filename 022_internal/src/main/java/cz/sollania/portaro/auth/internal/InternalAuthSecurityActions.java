/*
 * Holds named security actions, each bound to a User subject, for the internal credentials code;
 * the password recreation controller checks USER_PASSWORD_SET against the request's user.
 */
package cz.sollania.portaro.auth.internal;

import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.user.User;

public class InternalAuthSecurityActions {

    public static final Action<User> USER_PASSWORD_CHANGE = Action.withSubject("UserPasswordChange", User.class);
    public static final Action<User> USER_PASSWORD_SET = Action.withSubject("UserPasswordSet", User.class);

    public static final Action<User> USER_CREDENTIALS_DELETE = Action.withSubject("UserCredentialsDelete", User.class);

}
