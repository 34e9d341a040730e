/*
 * Builds a localized display title for a search from its last dynamic parameters. resolveText
 * takes a base title from resolveCustomTitleWithoutFacetsSuffix and, when a facet restriction is
 * present and renders to non-empty text, appends that text after " ... AND ". The base title comes
 * from the first rule in a fixed chain that matches: an explicit title, the query text, the query
 * restriction, and then matchers on datasource group, search type or single kind, each mapped to a
 * message code. A generic search message code is the final fallback. Both restriction conversions
 * share the injected Department translator.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.record.RecordConstants.SearchParams;
import cz.sollania.portaro.record.datasource.Datasource;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.search.factory.SearchFactoryResolverMatcherByDatasourceGroup;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Paging;
import cz.sollania.portaro.search.Search;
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
import lombok.extern.slf4j.Slf4j;

import static cz.sollania.portaro.commons.localization.MultiText.ofTexts;
import static cz.sollania.portaro.commons.localization.Texts.ofDateWithoutTime;
import static cz.sollania.portaro.commons.localization.Texts.ofMessageCoded;
import static cz.sollania.portaro.commons.localization.Texts.ofMessageCodedWithLocalizedArgs;
import static cz.sollania.portaro.commons.localization.Texts.ofNative;
import static cz.sollania.portaro.commons.util.DateUtils.isSameDay;
import static cz.sollania.portaro.loan.LoanConstants.SearchParams.LOAN_STATE;
import static cz.sollania.portaro.loan.LoanState.readyToPickup;
import static cz.sollania.portaro.loan.LoanState.toBeProcessed;
import static cz.sollania.portaro.search.CoreSearchParams.FACET_RESTRICTION;
import static cz.sollania.portaro.search.CoreSearchParams.FROM_DATE;
import static cz.sollania.portaro.search.CoreSearchParams.Q;
import static cz.sollania.portaro.search.CoreSearchParams.QT;
import static cz.sollania.portaro.search.CoreSearchParams.TITLE;
import static cz.sollania.portaro.search.CoreSearchParams.TO_DATE;
import static java.time.Instant.now;

@RequiredArgsConstructor
@Slf4j
public class SearchTitleResolver implements SearchTextResolver {

    /**
     * Handed, with the department context and locale, to each RestrictionToTitleConverter so that
     * restriction titles are rendered in that context.
     */
    private final @NonNull Translator<Department> translator;

    /**
     * Because the result is wrapped with Optional.of, the Optional returned here is never empty.
     */
    @Override
    public <PARAMS extends MapBackedParams, ITEM, PAGING extends Paging> Optional<Text> resolveText(Search<PARAMS, ITEM, PAGING> search, Department ctx, Locale locale) {

        PARAMS params = search.getLastDynamicParams();

        // The base title is resolved first, so an explicit title or query always leads and facets
        // only extend it.
        Text result = resolveCustomTitleWithoutFacetsSuffix(search, ctx, locale);

        // This is read separately from QT, so a search with both shows the query restriction title
        // followed by the facet title, e.g. base "novel" and facet "English" give "novel ... AND
        // English".
        Restriction<? extends SearchField> facetRestriction = params.get(FACET_RESTRICTION);
        if (facetRestriction != null) {
            String facetRestrictionTitle = new RestrictionToTitleConverter(translator, ctx, locale).convert(facetRestriction);
            // An empty converted facet title is skipped, so the delimiter never trails the base
            // title.
            if (facetRestrictionTitle.isEmpty() == false) {
                result = ofTexts(result, ofNative(facetRestrictionTitle)).withDelimiter(" ... AND ");
            }
        }
        return Optional.of(result);
    }

    /**
     * Each check returns on its first hit, so TITLE wins over Q, Q wins over QT, and any of the
     * three wins over the type- and kind-based titles below; reordering the checks changes which
     * title appears.
     */
    private <PARAMS extends MapBackedParams, ITEM, PAGING extends Paging> Text resolveCustomTitleWithoutFacetsSuffix(Search<PARAMS, ITEM, PAGING> search, Department ctx, Locale locale) {

        PARAMS params = search.getLastDynamicParams();

        // The explicit title is used as native text, without message-code translation.
        String title = params.get(TITLE);
        if (title != null) {
            return ofNative(title);
        }

        String q = params.get(Q);
        if (q != null) {
            return ofNative(q);
        }

        // Converted with the same translator, context and locale as the facet suffix, and returned
        // even if the converted text is empty.
        Restriction<SearchField> restriction = params.get(QT);
        if (restriction != null) {

            String restrictionTitle = new RestrictionToTitleConverter(translator, ctx, locale).convert(restriction);
            return ofNative(restrictionTitle);
        }

        // External searches get a message with the datasource's text as a localized argument when
        // a datasource is set, or a generic message code without arguments otherwise.
        if (new SearchFactoryResolverMatcherByDatasourceGroup("external-").matches(params)) {

            Datasource datasource = params.get(SearchParams.DATASOURCE);
            if (datasource != null) {
                return ofMessageCodedWithLocalizedArgs("hledani.title.zserverX", datasource.getText());
            } else {
                return ofMessageCoded("hledani.title.zserver");
            }
        }

        if (new SearchFactoryResolverMatcherByType("document-index").matches(params)) {

            // Root fonds come from the last complete params rather than the dynamic params used
            // elsewhere, through an unchecked cast. They are joined with ", ", so two fonds A and
            // B become the argument "A, B".
            List<Fond> rootFonds = (List<Fond>) search.getLastCompleteParams().get(SearchParams.ROOT_FOND);
            Text fondNames = MultiText.ofTexts(rootFonds).withCommaSpaceDelimiter();
            return ofMessageCodedWithLocalizedArgs("rejstrik.RejstrikNazvuDokumentu", fondNames);
        }

        if (new SearchFactoryResolverMatcherByType("top-rated").matches(params)) {

            return ofMessageCoded("seznam.NejlepeHodnocene");
        }

        // With no dates the plain list title is used. A to-date that is neither today nor in the
        // future gives the range message with both dates, and fromDate may still be null there.
        // Any other case gives the from-only message, so a to-date of today or later is dropped
        // from the title.
        if (new SearchFactoryResolverMatcherByType("newest").matches(params)) {

            Instant fromDate = params.get(FROM_DATE);
            Instant toDate = params.get(TO_DATE);
            if (fromDate == null && toDate == null) {

                return ofMessageCoded("seznam.Novinky");

            } else if (toDate != null && !isSameDay(toDate, now()) && !toDate.isAfter(now())) {

                return ofMessageCodedWithLocalizedArgs("seznam.novinkyOdXDoY", ofDateWithoutTime(fromDate), ofDateWithoutTime(toDate));

            } else {

                return ofMessageCodedWithLocalizedArgs("seznam.novinkyOdX", ofDateWithoutTime(fromDate));
            }
        }

        if (new SearchFactoryResolverMatcherByType("authority-index").matches(params)) {

            // Same fond joining as the document index, but with a different message code.
            List<Fond> rootFonds = (List<Fond>) search.getLastCompleteParams().get(SearchParams.ROOT_FOND);
            Text fondNames = MultiText.ofTexts(rootFonds).withCommaSpaceDelimiter();
            return ofMessageCodedWithLocalizedArgs("rejstrik.Rejstriky", fondNames);
        }

        if (new SearchFactoryResolverMatcherByType("most-lent").matches(params)) {

            return ofMessageCoded("seznam.Nejpujcovanejsi");
        }

        if (new SearchFactoryResolverMatcherByType("most-watched").matches(params)) {

            return ofMessageCoded("seznam.Nejsledovanejsi");
        }

        if (new SearchFactoryResolverMatcherByType("exemplar-search").matches(params)) {

            return ofMessageCoded("commons.Exemplare");
        }

        if (new SearchFactoryResolverMatcherByType("user-search").matches(params)) {

            return ofMessageCoded("commons.seznamCtenaru");
        }

        if (new SearchFactoryResolverMatcherBySingleKind("file").matches(params)) {

            return ofMessageCoded("commons.Soubory");
        }

        if (new SearchFactoryResolverMatcherBySingleKind("payment").matches(params)) {

            return ofMessageCoded("commons.Platby");
        }

        // State-specific titles apply only when the LOAN_STATE list matches a known set exactly,
        // checked by contains or containsAll plus an equal size. For example, [LENT] gives the
        // lent title, while [LENT, ON_WAITING_LIST] matches none of them and falls through to the
        // general loan title. The branches are tested in order, so the first matching set decides
        // the title.
        if (new SearchFactoryResolverMatcherBySingleKind("loan").matches(params)) {

            if (params.hasNotNull(LOAN_STATE)) {
                // Unchecked cast; hasNotNull above guarantees the value is non-null before
                // contains is called.
                List<LoanState> loanSearchParams = (List<LoanState>) params.get(LOAN_STATE);
                if (loanSearchParams.contains(LoanState.LENT) && loanSearchParams.size() == 1) {
                    return ofMessageCoded("loan.Lent");
                } else if (loanSearchParams.containsAll(toBeProcessed()) && loanSearchParams.size() == toBeProcessed().size()) {
                    return ofMessageCoded("loan.ToBeProcessed");
                } else if (loanSearchParams.containsAll(readyToPickup()) && loanSearchParams.size() == readyToPickup().size()) {
                    return ofMessageCoded("loan.ToPick");
                } else if (loanSearchParams.contains(LoanState.ON_WAITING_LIST) && loanSearchParams.size() == 1) {
                    return ofMessageCoded("loan.ReservationsInQueue");
                }
            }
            return ofMessageCoded("loan.Vypujcky");
        }

        if (new SearchFactoryResolverMatcherByType("loan-reminder-search").matches(params)) {

            return ofMessageCoded("loan.reminder.Reminders");
        }

        if (new SearchFactoryResolverMatcherByType("message-search").matches(params)) {

            return ofMessageCoded("message.Messages");
        }

        if (new SearchFactoryResolverMatcherByType("by-authority").matches(params)) {

            return ofMessageCoded("detail.FoundInTheseRecords");
        }

        if (new SearchFactoryResolverMatcherByType("inventory-search").matches(params)) {

            return ofMessageCoded("inventory.Inventories");
        }

        // Reached only when no parameter or matcher above applies.
        return ofMessageCoded("hledani.Vyhledavani");
    }
}
