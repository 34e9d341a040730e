/*
 * Adds the restrictions common to every document search, in the same pattern as the authority
 * variant. Allowed document fonds start from all known document fonds and are narrowed by the
 * requested kinds and fond parameters. Department limits are added only when the given departments
 * do not cover all departments. Forbidden statuses, draft, excluded and deleted records, and
 * forbidden record ids are then left out. A final raw query skips all of this except the explicit
 * record-id restriction.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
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
public class CommonDocumentParamsConjunctionModifier implements RecordSearchParamsStringQueryBuilder.RestrictionModifier<MapBackedParams> {

    /**
     * Used only to check whether a department list covers all departments, in which case no
     * department term is added.
     */
    @NonNull
    private final DepartmentAccessor departmentAccessor;

    /**
     * Supplies the full set of document fonds that narrowing starts from.
     */
    @NonNull
    private final AllValuesProvider<Fond> documentFondLoader;

    @SuppressWarnings("unchecked")
    @Override
    public Conjunction<SearchField> modify(Conjunction<SearchField> documentConjunction, MapBackedParams p, Department ctx) {
        // A local copy, so clear() and reassignment never touch the loader's collection.
        List<Fond> documentFonds = new ArrayList<>(documentFondLoader.getAll());

        if (!p.has(CoreSearchParams.FINAL_RAW_QUERY)) {
            documentConjunction.addIf(p.has(RecordConstants.SearchParams.RECORD_RELATED_RECORD), () -> new Term(StaticSearchFields.RECORD_RELATED_RECORD, new Eq(p.get(RecordConstants.SearchParams.RECORD_RELATED_RECORD))));

            // Kinds given without document empty the list. For example, kind [authority] leaves an
            // In term with no fonds, so no document matches.
            if (p.has(CoreSearchParams.KIND) && !((List<String>) p.get(CoreSearchParams.KIND)).contains("document")) {
                documentFonds.clear();
            }

            if (p.has(RecordConstants.SearchParams.FOND)) {
                // Only the document fonds of the generic fond list are intersected; its authority
                // fonds are ignored here.
                List<Fond> documentFondsFromFonds = Fond.filterDocumentFonds(p.get(RecordConstants.SearchParams.FOND));
                documentFonds = ListUtil.intersection(documentFonds, documentFondsFromFonds);
            }

            if (p.has(RecordConstants.SearchParams.DOCUMENT_FOND)) {
                documentFonds = ListUtil.intersection(documentFonds, p.get(RecordConstants.SearchParams.DOCUMENT_FOND));
            }

            // Always added outside raw-query mode, even with an empty fond list.
            documentConjunction.add(new Term(StaticSearchFields.FOND, new In(documentFonds)));

            // Omitting the term when the departments cover all of them avoids a restriction that
            // could not exclude anything.
            documentConjunction.addIf(p.has(CoreSearchParams.DEPARTMENT) && !departmentAccessor.coversAllDepartments(p.get(CoreSearchParams.DEPARTMENT)),
                    () -> new Term(StaticSearchFields.DEPARTMENT, new In(p.get(CoreSearchParams.DEPARTMENT))));

            // Same rule for the unrestricted department parameter, which is matched against its
            // own search field.
            documentConjunction.addIf(p.has(CoreSearchParams.UNRESTRICTED_DEPARTMENT) && !departmentAccessor.coversAllDepartments(p.get(CoreSearchParams.UNRESTRICTED_DEPARTMENT)),
                    () -> new Term(StaticSearchFields.UNRESTRICTED_DEPARTMENT, new In(p.get(CoreSearchParams.UNRESTRICTED_DEPARTMENT))));

            // Uses hasLength rather than has, and adds one Not term over all listed forbidden
            // statuses.
            documentConjunction.addIf(p.hasLength(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS), () -> new Not(new Term(StaticSearchFields.RECORD_STATUS, new In(p.get(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS)))));
            // Each of these three lines excludes its status unless the matching include flag is
            // present and true.
            documentConjunction.addIf(!p.has(CoreSearchParams.INCLUDE_DRAFT) || !p.get(CoreSearchParams.INCLUDE_DRAFT), () -> new Not(new Term(StaticSearchFields.RECORD_STATUS, new Eq(RecordStatus.DRAFT))));
            documentConjunction.addIf(!p.has(RecordConstants.SearchParams.INCLUDE_EXCLUDED) || !p.get(RecordConstants.SearchParams.INCLUDE_EXCLUDED), () -> new Not(new Term(StaticSearchFields.RECORD_STATUS, new Eq(RecordStatus.EXCLUDED))));
            documentConjunction.addIf(!p.has(CoreSearchParams.INCLUDE_DELETED) || !p.get(CoreSearchParams.INCLUDE_DELETED), () -> new Not(new Term(StaticSearchFields.RECORD_STATUS, new Eq(RecordStatus.DELETED))));

            documentConjunction.addIf(p.hasLength(RecordConstants.SearchParams.FORBIDDEN_RECORD), () -> new Not(new Term(StaticSearchFields.RECORD_ID, new In(p.get(RecordConstants.SearchParams.FORBIDDEN_RECORD)))));
        }

        // Applied even with a final raw query, so an explicit record list always limits results.
        documentConjunction.addIf(p.has(RecordConstants.SearchParams.RECORD), () -> new Term(StaticSearchFields.RECORD_ID, new In(p.get(RecordConstants.SearchParams.RECORD))));

        return documentConjunction;
    }

}
