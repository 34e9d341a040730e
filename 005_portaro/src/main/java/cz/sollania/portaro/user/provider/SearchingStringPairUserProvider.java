/*
 * Finds a user by putting both strings into one search, each as the value of its own configured
 * search property. Unlike the last-name providers, neither value only filters a result; both are
 * search conditions.
 */
package cz.sollania.portaro.user.provider;

import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.User;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Searches the one user matching both strings, each as the value of its search property. Both
 * strings must be filled.
 */
@RequiredArgsConstructor
public class SearchingStringPairUserProvider implements StringPairUserProvider<Department> {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull
    private final Property<String> firstProperty;
    @NonNull
    private final Property<String> secondProperty;

    @Override
    public Optional<? extends User> get(Department ctx, String first, String second) {
        // If either string is null or empty, the result is empty and no search runs.
        if (first == null || first.isEmpty() || second == null || second.isEmpty()) {
            return Optional.empty();
        }
        // getMaxOne yields an Optional holding the user that satisfies both conditions, if there
        // is one.
        return userSearchLoader.getMaxOne(StaticParamsModifier.of(firstProperty, first, secondProperty, second));
    }
}
