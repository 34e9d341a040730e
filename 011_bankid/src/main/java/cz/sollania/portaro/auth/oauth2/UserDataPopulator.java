package cz.sollania.portaro.auth.oauth2;

import cz.sollania.portaro.user.edit.command.PersonEditationCommand;

/**
 * Converts the user data sent by an identity provider into a person editation command.
 */
public interface UserDataPopulator<CTX, RESPONSE> {

    PersonEditationCommand populate(CTX ctx, RESPONSE response);
}
