/*
 * Holds the action for deleting a user's MojeID link; its subject is a User.
 */
package cz.sollania.portaro.auth.mojeid;

import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.user.User;

public class MojeIDAuthSecurityActions {

    public static final Action<User> USER_MOJEID_LINK_DELETE = Action.withSubject("UserMojeIDLinkDelete", User.class);

}
