/*
 * Adds document-level restrictions to the given conjunction from request parameters, changing it
 * in place and returning the same instance. An ISBN-or-ISSN value becomes an ISBN or ISSN term
 * depending on which check it passes, while author and publication year become terms only when
 * present. A global q is turned into a raw query through the injected converter, using the
 * department as context, but only when no FIELD parameter is set.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.isbn.IsbnChecker;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.FalseRestriction;
import cz.sollania.portaro.search.restriction.RawRestriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.EqWords;
import cz.sollania.portaro.search.restriction.modifier.RestrictionModifier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.record.RecordConstants.SearchFields.AUTHOR;
import static cz.sollania.portaro.record.RecordConstants.SearchFields.DOCUMENT_ISBN;
import static cz.sollania.portaro.record.RecordConstants.SearchFields.DOCUMENT_ISSN;
import static cz.sollania.portaro.record.RecordConstants.SearchFields.DOCUMENT_YEAR;
import static cz.sollania.portaro.search.CoreSearchParams.FIELD;
import static cz.sollania.portaro.search.CoreSearchParams.Q;

@RequiredArgsConstructor
public class DocumentFieldsSearchParamsRestrictionModifier implements RestrictionModifier<MapBackedParams> {

    @NonNull private final ContextualFunction<@NonNull String, @NonNull Department, @NonNull String> recordGlobalSearchQToRawQueryConverter;

    @Override
    public Conjunction<SearchField> modify(Conjunction<SearchField> documentConjunction, MapBackedParams p, Department ctx) {

        if (p.hasNotNull(RecordConstants.SearchParams.ISBN_OR_ISSN)) {
            String isbnOrIssnValue = p.get(RecordConstants.SearchParams.ISBN_OR_ISSN);
            // ISBN is checked first, so a value that passes both checks is searched as ISBN.
            if (IsbnChecker.isValidIsbn(isbnOrIssnValue)) {
                documentConjunction.add(new Term(DOCUMENT_ISBN, new EqWords(isbnOrIssnValue)));
            } else if (IsbnChecker.isValidIssn(isbnOrIssnValue)) {
                documentConjunction.add(new Term(DOCUMENT_ISSN, new EqWords(isbnOrIssnValue)));
            } else {
                // A value that is neither a valid ISBN nor a valid ISSN is not dropped: the added
                // FalseRestriction makes the whole conjunction match nothing.
                documentConjunction.add(FalseRestriction.create());
            }
        }

        documentConjunction.addIfHas(p, RecordConstants.SearchParams.AUTHOR,
                val -> new Term(AUTHOR, new EqWords(val)));
        // Author uses word matching (EqWords), whereas the year must equal the given value exactly
        // (Eq).
        documentConjunction.addIfHas(p, RecordConstants.SearchParams.PUBLICATION_YEAR,
                val -> new Term(DOCUMENT_YEAR, new Eq(val)));

        // When FIELD is present, FieldedQAddingConjunctionModifier turns q into fielded terms
        // instead, so the two modifiers never both consume the same q.
        if (p.hasNotNull(Q) && !p.hasNotNull(FIELD)) {
            String rawQuery = recordGlobalSearchQToRawQueryConverter.getOn(p.get(Q), ctx);
            documentConjunction.add(new RawRestriction(rawQuery));
        }

        return documentConjunction;
    }
}
