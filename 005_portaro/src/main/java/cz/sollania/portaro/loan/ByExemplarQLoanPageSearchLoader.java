/*
 * Wraps a loan search so it can be driven by a typed exemplar identifier. getPage and
 * getTotalElements both rewrite the params in the same way before delegating, so the count matches
 * the pages. Each rewrite asks the exemplar id search once per identifier type it tries, until one
 * returns ids. A page request followed by a count request therefore repeats those lookups.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Vypujcky exemplare zadaneho textem (EXEMPLAR_Q): carovym kodem, jinak prirustkovym cislem, jinak
 * signaturou. Text se prevede na id exemplaru a hleda se podle nich.
 */
@RequiredArgsConstructor
public class ByExemplarQLoanPageSearchLoader implements PageSearchLoader<MapBackedParams, Loan, RangePaging> {

    /**
     * The list order is the priority: an access number or signature is only tried when the
     * previous lookups found nothing.
     */
    private static final List<Property<String>> EXEMPLAR_IDENTIFIER_PARAMS = List.of(
            ExemplarConstants.SearchParams.BAR_CODE,
            ExemplarConstants.SearchParams.ACCESS_NUMBER,
            ExemplarConstants.SearchParams.SIGNATURE
    );

    @NonNull private final PageSearchLoader<MapBackedParams, Loan, RangePaging> loanSearchLoader;
    @NonNull private final PageSearchLoader<MapBackedParams, Integer, RangePaging> exemplarIdSearchLoader;

    @Override
    public Chunk<Loan, RangePaging> getPage(RangePaging paging, @Nullable SortingItem customSorting, MapBackedParams params) {
        return loanSearchLoader.getPage(paging, customSorting, toExemplarIdParams(params));
    }

    @Override
    public int getTotalElements(MapBackedParams params) {
        return loanSearchLoader.getTotalElements(toExemplarIdParams(params));
    }

    private MapBackedParams toExemplarIdParams(MapBackedParams params) {
        String q = params.get(LoanConstants.SearchParams.EXEMPLAR_Q).strip(); // as typed or scanned, without the spaces around it
        List<Integer> exemplarIds = List.of();
        for (Property<String> identifierParam : EXEMPLAR_IDENTIFIER_PARAMS) {
            // Each lookup loads every matching id rather than one page, because all of them must
            // reach the loan filter.
            exemplarIds = exemplarIdSearchLoader.getPage(RangePaging.forAll(), MapBackedParams.build(p -> p.set(identifierParam, q))).getItems();
            // For example, if q "123" matches no bar code but two access numbers with ids 5 and 7,
            // the signature is never searched and EXEMPLAR becomes [5, 7].
            if (!exemplarIds.isEmpty()) {
                break;
            }
        }
        // The loop variable is reassigned, so the lambda below needs this effectively final copy.
        List<Integer> foundExemplarIds = exemplarIds;
        return MapBackedParams.build(p -> {
            // All other params are copied first, then the text param is replaced by the resolved
            // ids. When nothing matched, EXEMPLAR is set to an empty list rather than left out.
            p.setAll(params);
            p.asMap().remove(LoanConstants.SearchParams.EXEMPLAR_Q);
            p.set(LoanConstants.SearchParams.EXEMPLAR, foundExemplarIds);
        });
    }
}
