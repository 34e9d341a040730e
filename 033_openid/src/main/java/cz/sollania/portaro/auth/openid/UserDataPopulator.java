/*
 * Contract for turning an authentication request into person editing data.
 */
package cz.sollania.portaro.auth.openid;

import cz.sollania.portaro.user.edit.command.PersonEditationCommand;

public interface UserDataPopulator<T> {

    PersonEditationCommand populate(T t);

}
