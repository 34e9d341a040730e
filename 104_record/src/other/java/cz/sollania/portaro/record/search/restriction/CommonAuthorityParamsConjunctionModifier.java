/*
 * Adds the restrictions common to every authority search. Allowed authority fonds start as all
 * known authority fonds and are narrowed by the requested kinds, by the generic fond list and by
 * the authority fond list. Draft, excluded and deleted records are shut out unless their include
 * flag is true, and forbidden record ids are left out. When a final raw query is present, all of
 * this is skipped and only the explicit record-id restriction is added.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.field.StaticSearchFields;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Not;
import cz.sollania.portaro.search.restriction.RecordSearchParamsStringQueryBuilder;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.In;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CommonAuthorityParamsConjunctionModifier implements RecordSearchParamsStringQueryBuilder.RestrictionModifier<MapBackedParams> {

    /**
     * Supplies the full set of authority fonds that the allowed list starts from before narrowing.
     */
    @NonNull
    private final AllValuesProvider<Fond> authorityFondLoader;

    @SuppressWarnings("unchecked")
    @Override
    public Conjunction<SearchField> modify(Conjunction<SearchField> authorityConjunction, MapBackedParams p, Department ctx) {
        // Copied into a new list because the later clear() and reassignments must act on a local
        // list, not on the loader's collection.
        List<Fond> allowedAuthorityFonds = new ArrayList<>(authorityFondLoader.getAll());

        if (!p.has(CoreSearchParams.FINAL_RAW_QUERY)) {
            authorityConjunction.addIf(p.has(RecordConstants.SearchParams.RECORD_RELATED_RECORD), () -> new Term(StaticSearchFields.RECORD_RELATED_RECORD, new Eq(p.get(RecordConstants.SearchParams.RECORD_RELATED_RECORD))));

            // If kinds are given but none is authority, the list is emptied. For example, with
            // kind [document] the fond term below gets an empty list, so no authority can match.
            if (p.has(CoreSearchParams.KIND) && !((List<String>) p.get(CoreSearchParams.KIND)).contains("authority")) {
                allowedAuthorityFonds.clear();
            }

            if (p.has(RecordConstants.SearchParams.FOND)) {
                // The generic fond list may mix document and authority fonds, so only its
                // authority fonds take part in the intersection.
                List<Fond> authorityFondsFromFonds = Fond.filterAuthorityFonds(p.get(RecordConstants.SearchParams.FOND));
                allowedAuthorityFonds = ListUtil.intersection(allowedAuthorityFonds, authorityFondsFromFonds);
            }

            if (p.has(RecordConstants.SearchParams.AUTHORIY_FOND)) {
                allowedAuthorityFonds = ListUtil.intersection(allowedAuthorityFonds, p.get(RecordConstants.SearchParams.AUTHORIY_FOND));
            }

            // Added in every non-raw search even when the list is empty, so the fond restriction
            // is never silently dropped.
            authorityConjunction.add(new Term(StaticSearchFields.FOND, new In(allowedAuthorityFonds)));

            // Drafts are excluded when the flag is absent or false, e.g. with no INCLUDE_DRAFT
            // parameter the Not term is added. The next two lines apply the same rule to excluded
            // and deleted records.
            authorityConjunction.addIf(!p.has(CoreSearchParams.INCLUDE_DRAFT) || !p.get(CoreSearchParams.INCLUDE_DRAFT), () -> new Not(new Term(StaticSearchFields.RECORD_STATUS, new Eq(RecordStatus.DRAFT))));
            authorityConjunction.addIf(!p.has(RecordConstants.SearchParams.INCLUDE_EXCLUDED) || !p.get(RecordConstants.SearchParams.INCLUDE_EXCLUDED), () -> new Not(new Term(StaticSearchFields.RECORD_STATUS, new Eq(RecordStatus.EXCLUDED))));
            authorityConjunction.addIf(!p.has(CoreSearchParams.INCLUDE_DELETED) || !p.get(CoreSearchParams.INCLUDE_DELETED), () -> new Not(new Term(StaticSearchFields.RECORD_STATUS, new Eq(RecordStatus.DELETED))));

            authorityConjunction.addIf(p.hasLength(RecordConstants.SearchParams.FORBIDDEN_RECORD), () -> new Not(new Term(StaticSearchFields.RECORD_ID, new In(p.get(RecordConstants.SearchParams.FORBIDDEN_RECORD)))));
        }

        // Outside the raw-query check, so an explicit record-id list limits results even when a
        // final raw query is used.
        authorityConjunction.addIf(p.has(RecordConstants.SearchParams.RECORD), () -> new Term(StaticSearchFields.RECORD_ID, new In(p.get(RecordConstants.SearchParams.RECORD))));

        return authorityConjunction;
    }

}
