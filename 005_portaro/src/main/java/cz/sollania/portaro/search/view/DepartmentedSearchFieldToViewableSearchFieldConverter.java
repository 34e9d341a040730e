/*
 * Turns a search field into its view form by looking up the datatype of the field's values and
 * then the value editor for that datatype. The editor also depends on the user's authentication
 * and the department.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.field.DatatypeBySearchFieldLoader;
import cz.sollania.portaro.search.field.SearchField;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Adds to a search field the datatype of its values and the editor of them for the user and
 * department.
 */
@RequiredArgsConstructor
public class DepartmentedSearchFieldToViewableSearchFieldConverter implements AuthenticatedContextualFunction<SearchField, Department, ViewableSearchField> {

    @NonNull
    private final SearchValueEditorLoader<Department> searchValueEditorLoader;
    @NonNull
    private final DatatypeBySearchFieldLoader datatypeBySearchFieldLoader;

    @Override
    public ViewableSearchField getOn(@NonNull SearchField searchField, @NonNull UserAuthentication auth, @NonNull Department ctx) {
        // The datatype is loaded first, because the editor lookup needs it.
        ScalarDatatype datatype = datatypeBySearchFieldLoader.getBySearchField(searchField);
        return new ViewableSearchField(searchField.id(), searchField.text(), datatype,
                searchValueEditorLoader.getSearchValueEditor(auth, ctx, datatype));
    }
}
