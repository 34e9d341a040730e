package cz.sollania.portaro.search.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.search.MapBackedParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

/**
 * Dispatches to the factories registered for the search type; forms of several factories of one
 * type are joined in the order of registration. A type with no factory has no forms.
 */
public class CompositeSearchFormFactory implements SearchFormFactory {

    @NonNull private final Map<String, List<SearchFormFactory>> factoriesBySearchType = new LinkedHashMap<>();

    public CompositeSearchFormFactory add(@NonNull String searchType, @NonNull SearchFormFactory factory) {
        factoriesBySearchType.computeIfAbsent(searchType, k -> new ArrayList<>()).add(factory);
        return this;
    }

    @Override
    public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> kinds, @NonNull List<String> subkinds, @NonNull PARAMS customParams, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale locale) {
        List<Form> forms = new ArrayList<>();
        for (SearchFormFactory factory : factoriesBySearchType.getOrDefault(searchType, List.of())) {
            forms.addAll(factory.createForms(searchType, kinds, subkinds, customParams, ctx, currentAuth, locale));
        }
        return forms;
    }
}
