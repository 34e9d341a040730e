/*
 * Loads the user with a given username through the general user search, asking getOne for a User
 * with only the USERNAME parameter set.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SearchingUserByUsernameLoader implements UserByUsernameLoader {

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    @Override
    public User get(@NonNull String username) {
        return userSearchLoader.getOne(User.class, StaticParamsModifier.of(UserConstants.SearchParams.USERNAME, username));
    }
}
