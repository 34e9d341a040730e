/*
 * Fills the missing fields of an SDI creation request for a department before the request is used:
 * a null periodicity gets the value from Periodicity.DEFAULT_PROVIDER, and a null name gets the
 * localized title of the request's search. Fields the request already has are left as they are.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;
import cz.sollania.portaro.search.view.SearchTextResolver;
import cz.sollania.portaro.user.sdi.Periodicity;

import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SdiRequestCreationRequestDefaulter implements TypedDepartmentedObjectModifier<SdiRequestCreationRequest> {

    private final @NonNull ContextualProvider<Department, Locale> defaultLocaleProvider;
    private final @NonNull SearchTextResolver searchTitleResolver;
    private final @NonNull Translator<Department> translator;

    @Override
    public SdiRequestCreationRequest modify(SdiRequestCreationRequest request, Department ctx) {
        if (request.getPeriodicity() == null) {
            // The with-methods return a new request, so the reassignment is needed for the change
            // to reach the result.
            request = request.withPeriodicity(Periodicity.DEFAULT_PROVIDER.get());
        }

        if (request.getName() == null) {
            // The locale is the department's default locale, not the caller's, so the generated
            // name is in the department's language.
            Locale locale = defaultLocaleProvider.getOn(ctx);

            // A search with no resolvable title fails with IllegalStateException instead of
            // leaving the name null.
            Text searchTitle = searchTitleResolver.resolveText(request.getSearch(), ctx, locale)
                .orElseThrow(IllegalStateException::new);

            // name defaults to the localized search title, shortened to 50 chars
            String name = StringUtil.limitCharsWithElipsis(searchTitle.localize(translator, ctx, locale), 50, false);

            request = request.withName(name);
        }

        return request;
    }
}
