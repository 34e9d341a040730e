/*
 * Adds field-specific restrictions to the document conjunction: an ISBN or ISSN match chosen by
 * checking the value's validity, and word or exact matches for name, author and publication year
 * when those parameters are present.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.isbn.IsbnChecker;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.field.StaticSearchFields;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.FalseRestriction;
import cz.sollania.portaro.search.restriction.RecordSearchParamsStringQueryBuilder;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.EqWords;

public class DocumentFieldsSearchParamsRestrictionModifier implements RecordSearchParamsStringQueryBuilder.RestrictionModifier<MapBackedParams> {

    @SuppressWarnings("unchecked")
    @Override
    public Conjunction<SearchField> modify(Conjunction<SearchField> documentConjunction, MapBackedParams p, Department ctx) {
        // ISBN is checked first, so a value that passes both checks is searched as an ISBN only.
        if (p.has(RecordConstants.SearchParams.ISBN_OR_ISSN)) {
            String isbnOrIssnValue = p.get(RecordConstants.SearchParams.ISBN_OR_ISSN);
            if (IsbnChecker.isValidIsbn(isbnOrIssnValue)) {
                documentConjunction.add(new Term(StaticSearchFields.DOCUMENT_ISBN, new EqWords(isbnOrIssnValue)));
            } else if (IsbnChecker.isValidIssn(isbnOrIssnValue)) {
                documentConjunction.add(new Term(StaticSearchFields.DOCUMENT_ISSN, new EqWords(isbnOrIssnValue)));
            } else {
                // neither a valid ISBN nor ISSN, so nothing can match
                documentConjunction.add(new FalseRestriction());
            }
        }

        // The shared name parameter is mapped here to the document name field.
        documentConjunction.addIf(p.has(CoreSearchParams.NAME), () -> new Term(StaticSearchFields.DOCUMENT_NAME, new EqWords(p.get(CoreSearchParams.NAME))));
        documentConjunction.addIf(p.has(RecordConstants.SearchParams.AUTHOR), () -> new Term(StaticSearchFields.AUTHOR, new EqWords(p.get(RecordConstants.SearchParams.AUTHOR))));
        // The year is matched with Eq on the whole value, not word by word.
        documentConjunction.addIf(p.has(RecordConstants.SearchParams.PUBLICATION_YEAR), () -> new Term(StaticSearchFields.DOCUMENT_YEAR, new Eq(p.get(RecordConstants.SearchParams.PUBLICATION_YEAR))));

        return documentConjunction;
    }

}
