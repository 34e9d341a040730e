/*
 * Turns a free-text query that names no search field into a raw restriction on the root
 * conjunction. One of two injected converters does the conversion, chosen by the requested kinds.
 * This is the complement of FieldedQAddingConjunctionModifier, which acts only when the field
 * parameter is present, so for any given params at most one of the two adds a query restriction.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.RawRestriction;
import cz.sollania.portaro.search.restriction.RecordSearchParamsStringQueryBuilder;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class NonFieldedQAddingConjunctionModifier<PARAMS extends MapBackedParams> implements RecordSearchParamsStringQueryBuilder.RestrictionModifier<PARAMS> {

    /**
     * Converts q to a raw query string for the given department when the search is limited to
     * authorities only.
     */
    @NonNull
    private final ContextualFunction<@NonNull String, @NonNull Department, @NonNull String> authorityOnlyGlobalSearchQToRawQueryConverter;

    /**
     * Converts q to a raw query string for every other case, including when no kind is given.
     */
    @NonNull
    private final ContextualFunction<@NonNull String, @NonNull Department, @NonNull String> recordGlobalSearchQToRawQueryConverter;

    @SuppressWarnings("unchecked")
    @Override
    public Conjunction<SearchField> modify(Conjunction<SearchField> rootConjunction, PARAMS p, Department ctx) {
        String q = p.get(CoreSearchParams.Q);
        List<String> kind = p.get(CoreSearchParams.KIND);

        // Does nothing when q is null or when a field list is given; the fielded modifier handles
        // that case.
        if (q != null && !p.has(CoreSearchParams.FIELD)) {
            // searching only authorities uses its own raw query conversion
            if (kind != null && kind.size() == 1 && kind.contains("authority")) {
                rootConjunction.add(new RawRestriction(authorityOnlyGlobalSearchQToRawQueryConverter.getOn(q, ctx)));
            } else {
                // This branch covers a null kind list and any list that is not exactly the single
                // value authority, e.g. [authority, document].
                rootConjunction.add(new RawRestriction(recordGlobalSearchQToRawQueryConverter.getOn(q, ctx)));
            }
        }
        return rootConjunction;
    }

}
