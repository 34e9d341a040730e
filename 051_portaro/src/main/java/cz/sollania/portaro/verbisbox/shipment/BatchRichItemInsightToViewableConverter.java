/*
 * Converts item insights into view items by collecting their exemplar ids, loading all loans of
 * those exemplars with one unpaged search, and keeping the first non-relic loan found for each
 * exemplar. Each item is then paired with that loan, or with null.
 */
package cz.sollania.portaro.verbisbox.shipment;

import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.verbisboxer.manager.ContextualVerbisboxerManagerApiClient.ItemInsight;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

/**
 * Items of shipments with the loan of each item's exemplar (the newest one), all loans found by
 * one search.
 */
@RequiredArgsConstructor
public class BatchRichItemInsightToViewableConverter implements Converter<List<ItemInsight>, List<BatchRichItemInsightToViewableConverter.ViewableItem>> {

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;

    @Override
    public List<ViewableItem> convert(@NonNull List<ItemInsight> items) {
        // Returns early so that no search runs when there are no exemplars.
        if (items.isEmpty()) {
            return List.of();
        }
        // With distinct ids, items sharing an exemplar add one search value and later get the same
        // loan.
        List<Integer> exemplarIds = items.stream().map(ItemInsight::exemplarId).distinct().toList();
        List<Loan> loans = loanSearchLoader.getContent(RangePaging.forAll(), p -> p.set(LoanConstants.SearchParams.EXEMPLAR, exemplarIds));
        Map<Integer, Loan> loansByExemplarId = new HashMap<>();
        for (Loan loan : loans) { // newest first; a returned loan (relic) is no loan of the item now
            if (loan.getExemplar() != null && !loan.getState().isRelic()) {
                // Using putIfAbsent keeps the first match, so active loans A then B for exemplar 7
                // map 7 to A.
                loansByExemplarId.putIfAbsent(loan.getExemplar().getId(), loan);
            }
        }
        // Input order is kept, and an item whose exemplar has no current loan gets null.
        return items.stream()
                .map(item -> new ViewableItem(item.id(), item.exemplarId(), loansByExemplarId.get(item.exemplarId())))
                .toList();
    }

    public record ViewableItem(@NonNull UUID id, @NonNull Integer exemplarId, @Nullable Loan loan) {}
}
