package cz.sollania.portaro.auth.details;

import cz.sollania.portaro.user.User;

/**
 * Detail (principal) of an authentication that holds the signed-in user.
 */
public interface UserHoldingUserDetails {

    User getUser();

}
