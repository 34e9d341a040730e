/*
 * Finds at most one user whose configured search property equals the identifier, using a single
 * search parameter built from both.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;

import cz.sollania.portaro.commons.property.Property;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Searches the one user whose given search property equals the identifier.
 */
@RequiredArgsConstructor
public class SearchingUserByContextualIdentifierLoader implements UserByContextualIdentifierLoader<User> {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    /**
     * Chooses which search property the identifier is matched against, so one class can serve
     * several kinds of identifier.
     */
    @NonNull
    private final Property<String> identifierProperty;

    @Override
    public Optional<? extends User> getByCtxAndIdentifier(@NonNull Department ctx, @NonNull String identifier) {
        // The Optional from getMaxOne is passed on unchanged.
        return userSearchLoader.getMaxOne(StaticParamsModifier.ofNotEmpty(identifierProperty, identifier));
    }
}
