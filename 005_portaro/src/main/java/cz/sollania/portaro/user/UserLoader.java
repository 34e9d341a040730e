/*
 * Gives full users by id, and turns a basic user into a full one through getById.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import lombok.NonNull;

/**
 * Nacita cele uzivatele (s rolemi, kontakty a oddelenimi) podle id.
 */
public interface UserLoader extends UserByBasicUserLoader, ByIdLoadable<User, Integer>, AllByIdsLoadable<User, Integer> {

    @Override
    default User getUser(@NonNull BasicUser basicUser) {
        // A basic user that already is a full User is returned as it is, without a second load;
        // any other goes to getById with its id.
        if (basicUser instanceof User user) {
            return user;
        }
        return getById(basicUser.getId());
    }
}
