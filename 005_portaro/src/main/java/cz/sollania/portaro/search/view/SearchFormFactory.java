package cz.sollania.portaro.search.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.search.MapBackedParams;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;

/**
 * Creates the forms (e.g. search fields) shown with a search of the given search type and kinds.
 */
public interface SearchFormFactory {

    <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType,
                                                            @NonNull List<String> kinds,
                                                            @NonNull List<String> subkinds,
                                                            @NonNull PARAMS customParams,
                                                            @NonNull Department ctx,
                                                            @NonNull UserAuthentication currentAuth,
                                                            @NonNull Locale locale);
}
