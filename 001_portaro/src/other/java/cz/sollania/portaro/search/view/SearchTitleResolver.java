/*
 * Builds a display title for a search from the params of its result. resolveText takes a base
 * title from resolveCustomTitleWithoutFacetsSuffix. When a facet restriction is present and
 * renders to non-empty text, it appends that text. The base title follows a fixed priority: the
 * explicit TITLE param, then the Q query text, then the QT restriction rendered by
 * RestrictionToTitleConverter, then a chain of matchers on datasource group, search type or single
 * kind, each mapped to a message code. A generic search message is the fallback.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.util.InstantUtils;
import cz.sollania.portaro.datasource.Datasource;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.factory.SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByDatasourceGroup;
import cz.sollania.portaro.search.factory.SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind;
import cz.sollania.portaro.search.factory.SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.convert.RestrictionToTitleConverter;

import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The translator is the only state, and it is shared by every RestrictionToTitleConverter built
 * here. Each converter is created per call, with the current department and locale.
 */
@RequiredArgsConstructor
public class SearchTitleResolver implements SearchTextResolver {

    private final @NonNull Translator<Department> translator;

    /**
     * Always returns a present Optional, because the base title never yields null and the facet
     * step can only extend it.
     */
    @Override
    public <PARAMS extends MapBackedParams, ITEM> Optional<Text> resolveText(
        final Search<PARAMS, ITEM> search,
        final Department currentDepartment,
        final Locale locale
    ) {

        // The params come from the search result, so search.getResult() must be non-null when this
        // is called.
        final MapBackedParams params = search.getResult().getParams();
        Text result = resolveCustomTitleWithoutFacetsSuffix(search, currentDepartment, locale);

        // The facet restriction is kept separate from QT so that it can be shown as a suffix after
        // whatever base title was chosen.
        Restriction<? extends SearchField> facetRestriction = params.get(CoreSearchParams.FACET_RESTRICTION);

        if (facetRestriction != null) {
            // The raw cast lets the wildcard-typed restriction be passed to convert, which is
            // called elsewhere here with a Restriction<SearchField>.
            String facetRestrictionTitle = new RestrictionToTitleConverter(translator, currentDepartment, locale)
                .convert(
                    (Restriction) facetRestriction
                );
            // An empty facet title is skipped, so the title never ends with a dangling delimiter.
            // For example, base "abc" and facet title "x = 1" give "abc ... AND x = 1".
            if (!facetRestrictionTitle.isEmpty()) {
                result = MultiText.ofTexts(result, Texts.ofNative(facetRestrictionTitle))
                    .withDelimiter(" ... AND ");
            }
        }

        return Optional.of(result);

    }

    /**
     * The first matching rule returns, so the order decides the title. For example, a TITLE param
     * wins even for a newest or loan search, and a QT restriction wins over any type match.
     */
    private <PARAMS extends MapBackedParams, ITEM> Text resolveCustomTitleWithoutFacetsSuffix(
            final Search<PARAMS, ITEM> search,
            final Department currentDepartment,
            final Locale locale
    ) {

        final MapBackedParams params = search.getResult().getParams();

        String title = params.get(CoreSearchParams.TITLE);
        if (title != null) {
            return Texts.ofNative(title);
        }
        // The raw query string is used as given, with no translation.
        final String q = params.get(CoreSearchParams.Q);
        if (q != null) {
            return Texts.ofNative(q);
        }

        // QT is only reached when neither TITLE nor Q is set.
        final Restriction<SearchField> restriction = params.get(CoreSearchParams.QT);
        if (restriction != null) {
            final String restrictionTitle = new RestrictionToTitleConverter(translator, currentDepartment, locale)
                .convert(restriction);
            return Texts.ofNative(restrictionTitle);
        }

        // Searches in a datasource group with the "external-" prefix are matched before any type
        // check. The datasource text becomes the message argument when a datasource is set;
        // otherwise the message has no argument.
        if (new SearchFactoryResolverMatcherByDatasourceGroup("external-").matches(params)) {
            final Datasource datasource = params.get(CoreSearchParams.DATASOURCE);
            return datasource != null
                ? Texts.ofMessageCodedWithLocalizedArgs("hledani.title.zserverX", datasource.getText())
                : Texts.ofMessageCoded("hledani.title.zserver");
        }

        if (new SearchFactoryResolverMatcherByType(SearchViewConstants.TYPE_DOCUMENT_INDEX).matches(params)) {
            return Texts.ofMessageCoded("rejstrik.RejstrikNazvuDokumentu");
        }
        if (new SearchFactoryResolverMatcherByType(SearchViewConstants.TYPE_TOP_RATED).matches(params)) {
            return Texts.ofMessageCoded("seznam.NejlepeHodnocene");
        }
        // Newest searches get a date-range title built from the FROM_DATE and TO_DATE params.
        if (new SearchFactoryResolverMatcherByType(SearchViewConstants.TYPE_NEWEST).matches(params)) {
            final Instant fromDate = params.get(CoreSearchParams.FROM_DATE);
            final Instant toDate = params.get(CoreSearchParams.TO_DATE);

            // With no date bounds at all, the plain newest message is used.
            if (fromDate == null && toDate == null) {
                return Texts.ofMessageCoded("seznam.Novinky");
            } else {
                // The from–to message is used only when toDate lies strictly before today. If
                // toDate is today or later, it is ignored and only fromDate is shown. For example,
                // toDate equal to Instant.now() is the same day, so the from-only message results.
                if (toDate != null && !InstantUtils.isSameDay(toDate, Instant.now()) && !toDate.isAfter(Instant.now())) {
                    return Texts.ofMessageCodedWithLocalizedArgs(
                        "seznam.novinkyOdXDoY",
                        Texts.ofDateWithoutTime(fromDate),
                        Texts.ofDateWithoutTime(toDate)
                    );
                } else {
                    return Texts.ofMessageCodedWithLocalizedArgs(
                        "seznam.novinkyOdX",
                        Texts.ofDateWithoutTime(fromDate)
                    );
                }
            }
        }
        if (new SearchFactoryResolverMatcherByType(SearchViewConstants.TYPE_AUTHORITY_INDEX).matches(params)) {
            return Texts.ofMessageCoded("rejstrik.Rejstriky");
        }

        if (new SearchFactoryResolverMatcherByType(SearchViewConstants.TYPE_MOST_LENT).matches(params)) {
            return Texts.ofMessageCoded("seznam.Nejpujcovanejsi");
        }
        if (new SearchFactoryResolverMatcherByType(SearchViewConstants.TYPE_MOST_WATCHED).matches(params)) {
            return Texts.ofMessageCoded("seznam.Nejsledovanejsi");
        }
        if (new SearchFactoryResolverMatcherByType(SearchViewConstants.TYPE_EXEMPLAR_SEARCH).matches(params)) {
            return Texts.ofMessageCoded("commons.Exemplare");
        }
        if (new SearchFactoryResolverMatcherByType(SearchViewConstants.TYPE_USER_SEARCH).matches(params)) {
            return Texts.ofMessageCoded("commons.seznamCtenaru");
        }
        // These three rules match on a single kind ("file", "payment", "loan") rather than on a
        // search type value.
        if (new SearchFactoryResolverMatcherBySingleKind("file").matches(params)) {
            return Texts.ofMessageCoded("commons.Soubory");
        }
        if (new SearchFactoryResolverMatcherBySingleKind("payment").matches(params)) {
            return Texts.ofMessageCoded("commons.Platby");
        }
        if (new SearchFactoryResolverMatcherBySingleKind("loan").matches(params)) {
            // Each check is an exact-set test: membership plus a size equal to the expected set.
            // For example, [LENT] gives loan.Lent, while [LENT, ON_WAITING_LIST] matches none of
            // the four and falls through to the general loans message.
            if (params.has(LoanConstants.SearchParams.LOAN_STATE)) {
                final List<LoanState> loanSearchParams = params.get(LoanConstants.SearchParams.LOAN_STATE);
                if (loanSearchParams.contains(LoanState.LENT) && loanSearchParams.size() == 1) {
                    return Texts.ofMessageCoded("loan.Lent");
                }
                // The toBeProcessed set is tested before readyToPickup, so a list matching both
                // would take this title.
                if (loanSearchParams.containsAll(LoanState.toBeProcessed()) && loanSearchParams.size() == LoanState.toBeProcessed().size()) {
                    return Texts.ofMessageCoded("loan.ToBeProcessed");
                }
                if (loanSearchParams.containsAll(LoanState.readyToPickup()) && loanSearchParams.size() == LoanState.readyToPickup().size()) {
                    return Texts.ofMessageCoded("loan.ToPick");
                }
                if (loanSearchParams.contains(LoanState.ON_WAITING_LIST) && loanSearchParams.size() == 1) {
                    return Texts.ofMessageCoded("loan.ReservationsInQueue");
                }
            }
            // This is reached for loan searches with no LOAN_STATE param or with a state
            // combination not listed above.
            return Texts.ofMessageCoded("loan.Vypujcky");
        }
        if (new SearchFactoryResolverMatcherByType(SearchViewConstants.TYPE_LOAN_REMINDER_SEARCH).matches(params)) {
            return Texts.ofMessageCoded("loan.reminder.Reminders");
        }
        if (new SearchFactoryResolverMatcherByType(SearchViewConstants.TYPE_MESSAGE_SEARCH).matches(params)) {
            return Texts.ofMessageCoded("message.Messages");
        }
        // A by-authority search is checked last among the types, just before the generic fallback.
        if (new SearchFactoryResolverMatcherByType(SearchViewConstants.TYPE_BY_AUTHORITY).matches(params)) {
            return Texts.ofMessageCoded("detail.NalezenoVTechtoDokumentech");
        }
        // This is the fallback when no param or matcher above applies.
        return Texts.ofMessageCoded("hledani.Vyhledavani");
    }

}
