/*
 * Searches CPK through the contextual client. loadResult converts the request parameters into
 * field/value pairs and asks the client for one page, then wraps the returned records and total
 * count into a search result. An ISBN, ISSN or ISBN-or-ISSN parameter that fails validation makes
 * the whole search return an empty result without contacting the client. A flag can add a fixed
 * filter pair to every query.
 */
package cz.sollania.portaro.ext.cpk.impl;

import cz.sollania.portaro.FieldsNotFilledValidationException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.cpk.ContextualCpkClient;
import cz.sollania.portaro.ext.cpk.CpkSearchFieldValuePair;
import cz.sollania.portaro.ext.cpk.model.CpkRecord;
import cz.sollania.portaro.ext.cpk.model.CpkSearchResult;
import cz.sollania.portaro.record.isbn.Isbn;
import cz.sollania.portaro.record.isbn.IsbnChecker;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.InternalSearchResult;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

import static cz.sollania.portaro.record.RecordConstants.SearchParams.AUTHOR;
import static cz.sollania.portaro.record.RecordConstants.SearchParams.ISBN;
import static cz.sollania.portaro.record.RecordConstants.SearchParams.ISBN_OR_ISSN;
import static cz.sollania.portaro.record.RecordConstants.SearchParams.ISSN;
import static cz.sollania.portaro.record.RecordConstants.SearchParams.PUBLICATION_YEAR;
import static cz.sollania.portaro.search.CoreSearchParams.NAME;
import static cz.sollania.portaro.search.CoreSearchParams.Q;
import static java.lang.Math.toIntExact;

@RequiredArgsConstructor
public class CpkSearch extends AbstractStandardSearch<MapBackedParams, CpkRecord, RangePaging> {

    private @NonNull final ContextualCpkClient<Department> contextualCpkClient;
    /**
     * When true, every query gets an extra ZISKEJ_SUPPORTED_TYPE pair with the value "MVS",
     * appended after all parameter-derived pairs.
     */
    private final boolean forZiskejSupportingRecordsOnly;

    @Override
    public InternalSearchResult<CpkRecord, MapBackedParams, RangePaging> loadResult(RangePaging paging, SortingItem sorting,
                                                                                    MapBackedParams completeParams, Department ctx,
                                                                                    CacheMode cacheMode) {
        List<CpkSearchFieldValuePair<?>> fieldValuePairs = getSearchFieldAndValue(completeParams);
        // A null list means an identifier parameter was invalid; an empty list is different and
        // still reaches the client.
        if (fieldValuePairs == null) {
            return InternalSearchResult.empty(paging);
        }
        // The page number and size are passed to the client as they are. The returned chunk is
        // tagged with the next page, and the total count goes through toIntExact, which throws
        // ArithmeticException if it exceeds the int range.
        CpkSearchResult result = contextualCpkClient.search(ctx, fieldValuePairs, paging.pageNumber(), paging.pageSize());

        //todo: sorting
        return new InternalSearchResult<>(Chunk.of(result.records(), paging.incrementPage()),
                toIntExact(result.resultCount()), paging,
                List.of(), null
        );
    }

    /**
     * Each non-null parameter adds one pair, in the fixed order Q, ISBN, ISSN, ISBN_OR_ISSN, NAME,
     * AUTHOR, PUBLICATION_YEAR. If no parameter is set, the result is an empty list, or a list
     * with only the flag pair.
     */
    private @Nullable List<CpkSearchFieldValuePair<?>> getSearchFieldAndValue(MapBackedParams p)
            throws FieldsNotFilledValidationException {
        List<CpkSearchFieldValuePair<?>> res = new ArrayList<>();
        if (p.hasNotNull(Q)) {
            String value = (String) p.get(Q);
            res.add(new CpkSearchFieldValuePair<>(ContextualCpkClient.SearchField.WHATEVER, value));
        }
        if (p.hasNotNull(ISBN)) {
            String value = (String) p.get(ISBN);
            if (!IsbnChecker.isValidIsbn(value)) {
                //invalid isbn - nothing to search
                return null;
            }
            // Only validated values are normalized, so the Isbn constructor never sees input that
            // failed the check.
            String normalizedIsbn = new Isbn(value).getNormalizedValue();
            res.add(new CpkSearchFieldValuePair<>(ContextualCpkClient.SearchField.ISBN, normalizedIsbn));
        }
        if (p.hasNotNull(ISSN)) {
            String value = (String) p.get(ISSN);
            if (!IsbnChecker.isValidIssn(value)) {
                //invalid issn - nothing to search
                return null;
            }
            //issn is normalized the same way as isbn
            String normalizedIssn = new Isbn(value).getNormalizedValue();
            res.add(new CpkSearchFieldValuePair<>(ContextualCpkClient.SearchField.ISSN, normalizedIssn));
        }
        if (p.hasNotNull(ISBN_OR_ISSN)) {
            String value = (String) p.get(ISBN_OR_ISSN);
            // The value is tried as an ISBN first and only then as an ISSN, so a value valid as
            // both is sent as ISBN. If ISBN is also set, two ISBN pairs may be sent.
            if (IsbnChecker.isValidIsbn(value)) {
                String normalizedIsbn = new Isbn(value).getNormalizedValue();
                res.add(new CpkSearchFieldValuePair<>(ContextualCpkClient.SearchField.ISBN, normalizedIsbn));
            } else {
                if (IsbnChecker.isValidIssn(value)) {
                    String normalizedIssn = new Isbn(value).getNormalizedValue();
                    res.add(new CpkSearchFieldValuePair<>(ContextualCpkClient.SearchField.ISSN, normalizedIssn));
                } else {
                    //neither valid isbn nor valid issn - nothing to search
                    return null;
                }
            }
        }
        if (p.hasNotNull(NAME)) {
            String value = (String) p.get(NAME);
            res.add(new CpkSearchFieldValuePair<>(ContextualCpkClient.SearchField.TITLE, value));
        }
        if (p.hasNotNull(AUTHOR)) {
            String value = (String) p.get(AUTHOR);
            res.add(new CpkSearchFieldValuePair<>(ContextualCpkClient.SearchField.AUTHOR, value));
        }
        if (p.hasNotNull(PUBLICATION_YEAR)) {
            // The year is stored as an Integer and cast directly, then turned into text because
            // the client pairs here carry strings.
            Integer value = (Integer) p.get(PUBLICATION_YEAR);
            res.add(new CpkSearchFieldValuePair<>(ContextualCpkClient.SearchField.PUBLICATION_YEAR,
                    String.valueOf(value)));
        }

        if (forZiskejSupportingRecordsOnly) {
            res.add(new CpkSearchFieldValuePair<>(ContextualCpkClient.SearchField.ZISKEJ_SUPPORTED_TYPE, "MVS"));
        }

        return res;
    }

}
