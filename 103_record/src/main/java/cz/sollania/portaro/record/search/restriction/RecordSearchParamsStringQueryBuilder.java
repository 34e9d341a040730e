/*
 * Builds the restriction tree for a record search from map-backed params and renders it to a query
 * string through the injected converter. buildFinalRestriction starts a root conjunction with the
 * QT param. For a fond list and for a fond type, it then builds a document conjunction and an
 * authority conjunction from their own modifier lists and joins them by OR into the root. The root
 * modifiers run last. All three modifier lists are filled through the chaining with... methods,
 * and every later build reads the lists as they are at that moment.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondType;
import cz.sollania.portaro.record.fond.FondTypeResolver;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.SearchParams;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.lucene.StringQueryBuilder;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Disjunction;
import cz.sollania.portaro.search.restriction.FalseRestriction;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.modifier.RestrictionModifier;
import cz.sollania.portaro.search.restriction.modifier.TypedRestrictionModifier;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class RecordSearchParamsStringQueryBuilder<PARAMS extends MapBackedParams>
    implements StringQueryBuilder<PARAMS> {

    @NonNull private final Converter<Restriction<? extends SearchField>, String> restrictionToQueryConverter;
    /**
     * Supplies every fond; the list is filtered by the requested fond type when the FOND_TYPE
     * param is set.
     */
    @NonNull private final Codebook<Fond, Integer> fondLoader;

    /**
     * Modifier lists applied in insertion order: the root list to the final root conjunction, and
     * the other two to the fresh document and authority conjunctions.
     */
    @NonNull private final List<TypedRestrictionModifier<?>> rootConjunctionModifiers = new ArrayList<>();
    @NonNull private final List<TypedRestrictionModifier<?>> documentConjunctionModifiers = new ArrayList<>();
    @NonNull private final List<TypedRestrictionModifier<?>> authorityConjunctionModifiers = new ArrayList<>();

    /**
     * Call order defines order of restriction construction in the final restriction.
     */
    public <ADD_PARAMS extends SearchParams> RecordSearchParamsStringQueryBuilder<PARAMS> withRestrictionModifierFor(Class<ADD_PARAMS> paramsClass, RestrictionModifier<ADD_PARAMS> modifier) {
        rootConjunctionModifiers.add(new TypedRestrictionModifier<>(paramsClass, modifier));
        return this;
    }

    /**
     * Adds a modifier that only shapes the document part, which is built when at least one
     * selected fond is a document fond.
     */
    public <ADD_PARAMS extends SearchParams> RecordSearchParamsStringQueryBuilder<PARAMS> withDocumentConjunctionModifier(Class<ADD_PARAMS> paramsClass, RestrictionModifier<ADD_PARAMS> modifier) {
        documentConjunctionModifiers.add(new TypedRestrictionModifier<>(paramsClass, modifier));
        return this;
    }

    /**
     * Adds a modifier that only shapes the authority part, which is built when at least one
     * selected fond is an authority fond.
     */
    public <ADD_PARAMS extends SearchParams> RecordSearchParamsStringQueryBuilder<PARAMS> withAuthorityConjunctionModifier(Class<ADD_PARAMS> paramsClass, RestrictionModifier<ADD_PARAMS> modifier) {
        authorityConjunctionModifiers.add(new TypedRestrictionModifier<>(paramsClass, modifier));
        return this;
    }

    /**
     * The returned string is whatever the converter produces for the root conjunction built below.
     */
    @Override
    public String buildFinalQuery(PARAMS p, Department ctx) {
        var finalRestriction = buildFinalRestriction(p, ctx);
        //noinspection DataFlowIssue
        return restrictionToQueryConverter.convert(finalRestriction);
    }

    /**
     * Each call starts from an empty conjunction, so the result stays empty unless some document
     * modifier adds to it.
     */
    protected Conjunction<SearchField> buildDocumentConjunction(PARAMS p, Department ctx) {
        var conjunction = new Conjunction<SearchField>();
        return modify(documentConjunctionModifiers, conjunction, p, ctx);
    }

    protected Conjunction<SearchField> buildAuthorityConjunction(PARAMS p, Department ctx) {
        var conjunction = new Conjunction<SearchField>();
        return modify(authorityConjunctionModifiers, conjunction, p, ctx);
    }

    /**
     * When neither FOND nor FOND_TYPE is set, the root holds only QT plus whatever the root
     * modifiers add.
     */
    public Restriction<? extends SearchField> buildFinalRestriction(PARAMS p, Department ctx) {
        var rootConjunction = new Conjunction<SearchField>();
        rootConjunction.addIfNotNull(p.get(CoreSearchParams.QT));

        // (D && D...) || (A && A...) - document and authority restrictions are joined by OR (instead of AND)
        var documentAndAuthorityDisjunction = new Disjunction<SearchField>();

        // multi-select
        if (p.hasNotNull(RecordConstants.SearchParams.FOND)) {
            List<Fond> fonds = p.get(RecordConstants.SearchParams.FOND);

            // Example: FOND set to one document fond, with two document modifiers adding D1 and
            // D2, leaves (D1 && D2) as the only disjunction item, and that item goes straight into
            // the root.
            buildRestrictions(p, ctx, fonds, documentAndAuthorityDisjunction, rootConjunction);
        }

        // more-select by catalog group/fond-type
        if (p.hasNotNull(RecordConstants.SearchParams.FOND_TYPE)) {
            FondType fondType = p.get(RecordConstants.SearchParams.FOND_TYPE);
            // Keeps the loaded fonds that fondType.matches accepts; if none match,
            // buildRestrictions gets an empty list and adds no conjunction.
            List<Fond> fonds = ListUtil.filter(fondLoader.getAll(), fondType::matches);

            buildRestrictions(p, ctx, fonds, documentAndAuthorityDisjunction, rootConjunction);
        }

        // Root modifiers run after the fond part, so each one receives the conjunction already
        // holding QT and the fond restriction, and each may return a different conjunction.
        rootConjunction = modify(rootConjunctionModifiers, rootConjunction, p, ctx);

        return rootConjunction;
    }

    /**
     * Checks the fond list for document and authority fonds, adds the matching non-empty
     * conjunctions to the shared disjunction, then places the disjunction's result in the root. If
     * the disjunction is still empty afterwards, a FalseRestriction goes in unless FINAL_RAW_QUERY
     * is set.
     */
    private void buildRestrictions(PARAMS p, Department ctx, List<Fond> fonds, Disjunction<SearchField> documentAndAuthorityDisjunction, Conjunction<SearchField> rootConjunction) {
        if (fonds.stream().anyMatch(FondTypeResolver::isDocumentFond)) {
            Conjunction<SearchField> documentConjunction = buildDocumentConjunction(p, ctx);
            // skip empty conjunctions
            //noinspection DataFlowIssue
            documentAndAuthorityDisjunction.addIf(!documentConjunction.isEmpty(), documentConjunction);
        }
        if (fonds.stream().anyMatch(FondTypeResolver::isAuthorityFond)) {
            Conjunction<SearchField> authorityConjunction = buildAuthorityConjunction(p, ctx);
            // skip empty conjunctions
            //noinspection DataFlowIssue
            documentAndAuthorityDisjunction.addIf(!authorityConjunction.isEmpty(), authorityConjunction);
        }
        if (documentAndAuthorityDisjunction.isEmpty() && !p.hasNotNull(CoreSearchParams.FINAL_RAW_QUERY)) {
            // no document or authority conjunction was built and there is no final raw query - nothing can match
            rootConjunction.add(new FalseRestriction<>());
        } else if (documentAndAuthorityDisjunction.getItems().size() == 1) {
            // get rid of 1-children disjunction
            rootConjunction.add(documentAndAuthorityDisjunction.getItems().getFirst());
        } else if (!documentAndAuthorityDisjunction.isEmpty()) {
            // Two parts stay ORed, for example (D1 && D2) || (A1), while the rest of the root is
            // ANDed; with a final raw query and no part, nothing is added.
            rootConjunction.add(documentAndAuthorityDisjunction);
        }
    }

    /**
     * Each modifier receives the previous one's result, so the registration order is the order of
     * changes; with no modifiers the given conjunction comes back unchanged.
     */
    @SuppressWarnings("SameParameterValue")
    private Conjunction<SearchField> modify(List<TypedRestrictionModifier<?>> modifiers, Conjunction<SearchField> root, SearchParams params, Department ctx) {
        for (var modifier : modifiers) {
            root = modifier.modify(root, params, ctx);
        }
        return root;
    }
}
