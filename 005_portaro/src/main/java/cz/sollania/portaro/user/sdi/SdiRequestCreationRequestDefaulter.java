/*
 * Fills the gaps of an SdiRequestCreationRequest before it is validated, one field at a time. Each
 * missing value produces a new record through the Lombok withers, so the caller's record is left
 * as it was and only the returned one carries the defaults. Only null counts as missing, so an
 * explicit empty name or a false flag is kept.
 */
package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.view.SearchTextResolver;

import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Fills a missing name with the title of the search (in the department's default language, at most
 * {@link #MAX_NAME_LENGTH} chars) and makes the request weekly, active and deletable unless said otherwise.
 */
@RequiredArgsConstructor
public class SdiRequestCreationRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<SdiRequestCreationRequest> {

    /**
     * Character cap for a generated name; a name the caller supplies is not shortened here.
     */
    public static final int MAX_NAME_LENGTH = 50;

    @NonNull private final ContextualProvider<Department, Locale> defaultLocaleProvider;
    @NonNull private final SearchTextResolver searchTitleResolver;
    @NonNull private final Translator<Department> translator;

    @Override
    public SdiRequestCreationRequest modify(SdiRequestCreationRequest request, Department ctx, UserAuthentication currentAuth) {
        if (request.name() == null) {
            Locale locale = defaultLocaleProvider.getOn(ctx);
            var search = request.search();
            // The title is resolved for the department's default locale; a search with no title
            // makes the whole request fail with an IllegalStateException naming the search id.
            Text searchTitle = searchTitleResolver.resolveText(search, ctx, locale)
                    .orElseThrow(() -> new IllegalStateException("Search %s has no title".formatted(search.getId())));
            // shortened at a word end, with "...", to at most 50 chars
            request = request.withName(StringUtil.limitCharsAndTrimWithEllipsis(searchTitle.localize(translator, ctx, locale), MAX_NAME_LENGTH, false));
        }
        if (request.periodicity() == null) {
            request = request.withPeriodicity(Periodicity.DEFAULT_PROVIDER.get());
        }
        if (request.active() == null) {
            // Active and deletable default to true independently: a request with active=false and
            // no deletable comes out inactive but deletable.
            request = request.withActive(true);
        }
        if (request.deletable() == null) {
            request = request.withDeletable(true);
        }
        return request;
    }
}
