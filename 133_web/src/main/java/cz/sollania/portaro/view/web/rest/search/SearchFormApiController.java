/*
 * Serves the data a search form needs. It returns the search fields that the current user may see
 * in the current department, plus two settings read from providers. The controller keeps no state
 * of its own, and each request builds a fresh SearchFormData record from the three injected
 * providers.
 */
package cz.sollania.portaro.view.web.rest.search;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.view.ViewableSearchField;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequiredArgsConstructor
@RequestMapping("/api/search-form")
@ResponseBody
public class SearchFormApiController extends GenericApiController {

    @NonNull
    private final AuthenticatedContextualProvider<Department, List<ViewableSearchField>> viewableSearchFieldsProvider;
    @NonNull
    private final Provider<Integer> basicModeFieldsCount;
    @NonNull
    private final Provider<Boolean> searchParametersHistoryEnabled;

    @RequestMapping
    public SearchFormData get(@CurrentDepartment Department ctx, UserAuthentication currentAuth) {
        // The field list is resolved against both the authenticated user and the department, so
        // two users in one department may get different fields. The controller asks the two
        // setting providers on every call and does not cache their values.
        return new SearchFormData(viewableSearchFieldsProvider.getOn(currentAuth, ctx), basicModeFieldsCount.get(), searchParametersHistoryEnabled.get());
    }

    /**
     * The response body, in which the record component names become the JSON keys.
     */
    public record SearchFormData(List<ViewableSearchField> searchFields, int basicModeFieldsCount, boolean searchParametersHistoryEnabled) {}
}
