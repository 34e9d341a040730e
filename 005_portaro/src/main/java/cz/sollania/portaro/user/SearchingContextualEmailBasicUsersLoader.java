/*
 * Loads every basic user with a given e-mail through one unpaged search. The search parameters get
 * the e-mail first and then whatever the caller's consumer sets, such as a department restriction.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Users having the given e-mail; the caller's parameters (e.g. a department restriction) are
 * added to the search.
 */
@RequiredArgsConstructor
public class SearchingContextualEmailBasicUsersLoader implements ItemCustomizableContextualSearchFunction<String, Department, List<BasicUser>> {

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, BasicUser> basicUserSearchLoader;

    @Override
    public List<BasicUser> getOn(@NonNull String email, Consumer<MapBackedParams> customParams, Department ctx) {
        // RangePaging.forAll asks for every match, not for a page.
        return basicUserSearchLoader.getContent(RangePaging.forAll(), params -> {
            // The e-mail is wrapped in a one-element list because EMAIL is a list parameter. The
            // caller's consumer runs after it, so it sees EMAIL already set.
            params.set(UserConstants.SearchParams.EMAIL, List.of(email));
            customParams.accept(params);
        });
    }
}
