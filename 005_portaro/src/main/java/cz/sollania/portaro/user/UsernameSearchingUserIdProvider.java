/*
 * Resolves a fixed username to a user id on each get call by running the id search with the
 * username parameter. Nothing is cached, so every call searches again.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Id uzivatele s danym uzivatelskym jmenem (napr. systemoveho uzivatele "OPAC"); chybi-li, hazi
 * ItemNotFoundException.
 */
@RequiredArgsConstructor
public class UsernameSearchingUserIdProvider implements Provider<@NonNull Integer> {

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Integer> userIdSearchLoader;
    @NonNull private final String username;

    @Override
    public @NonNull Integer get() {
        // The first argument describes the searched item for getOne, e.g. "User OPAC" for the
        // username OPAC.
        return userIdSearchLoader.getOne("User " + username, StaticParamsModifier.of(UserConstants.SearchParams.USERNAME, username));
    }
}
