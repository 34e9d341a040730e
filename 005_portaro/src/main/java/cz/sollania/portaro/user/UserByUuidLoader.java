/*
 * Looks up a user by record UUID by running the shared user search with one fixed parameter, the
 * record id, so the result comes through the same search as other user lookups.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.object.repo.ByIdAndByIdOptLoadable;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Nacita uzivatele podle jeho UUID (record id).
 */
@RequiredArgsConstructor
public class UserByUuidLoader implements ByIdAndByIdOptLoadable<User, UUID> {

    /**
     * Search over map-backed params that returns users; findById is its only use in this class.
     */
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    @Override
    public Optional<User> findById(@NonNull UUID id) {
        // The id goes in as a one-element list because the record-id parameter takes a list of
        // values; getMaxOne turns the result into an Optional.
        return userSearchLoader.getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.RECORD_ID, List.of(id)));
    }

    @Override
    public Class<User> getItemClass() {
        return User.class;
    }
}
