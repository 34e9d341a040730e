/*
 * Builds the list of search fields shown in a department's search form. The department's setting
 * gives the field ids, each id is loaded into a search field, and each field is converted into a
 * viewable one for the current user and department. The result follows the order of the ids and
 * keeps a repeated id as a repeated field.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.field.SearchField;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Search fields of the search form of the department, in the order of the setting of their ids.
 */
@RequiredArgsConstructor
public class ViewableSearchFieldsContextualProvider implements AuthenticatedContextualProvider<Department, List<ViewableSearchField>> {

    @NonNull
    private final ContextualProvider<Department, List<String>> searchFieldIdsProvider;
    @NonNull
    private final ByIdLoadable<SearchField, String> searchFieldLoader;
    @NonNull
    private final AuthenticatedContextualFunction<SearchField, Department, ViewableSearchField> searchFieldToViewableConverter;

    @Override
    public List<ViewableSearchField> getOn(UserAuthentication auth, Department ctx) {
        // Each configured id costs one load and one conversion, and an empty id list yields an
        // empty list.
        return searchFieldIdsProvider.getOn(ctx).stream()
                .map(searchFieldLoader::getById)
                .map(searchField -> searchFieldToViewableConverter.getOn(searchField, auth, ctx))
                .toList();
    }
}
