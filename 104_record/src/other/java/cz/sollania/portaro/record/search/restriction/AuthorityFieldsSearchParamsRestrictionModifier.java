/*
 * Adds field-specific restrictions to the authority conjunction: a word match on the authority
 * name when a name is given, and an exact match on the CNA field when a CNA value is given.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.field.StaticSearchFields;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.RecordSearchParamsStringQueryBuilder;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.EqWords;

public class AuthorityFieldsSearchParamsRestrictionModifier implements RecordSearchParamsStringQueryBuilder.RestrictionModifier<MapBackedParams> {

    @SuppressWarnings("unchecked")
    @Override
    public Conjunction<SearchField> modify(Conjunction<SearchField> authorityConjunction, MapBackedParams p, Department ctx) {
        // The shared name parameter is mapped here to the authority name field; the document-side
        // modifier maps the same parameter to the document name field.
        authorityConjunction.addIf(p.has(CoreSearchParams.NAME), () -> new Term(StaticSearchFields.AUTHORITY_NAME, new EqWords(p.get(CoreSearchParams.NAME))));
        // Eq compares the CNA value as a whole, unlike the word-based matcher used for the name.
        authorityConjunction.addIf(p.has(RecordConstants.SearchParams.CNA), () -> new Term(StaticSearchFields.CNA, new Eq(p.get(RecordConstants.SearchParams.CNA))));
        return authorityConjunction;
    }
}
