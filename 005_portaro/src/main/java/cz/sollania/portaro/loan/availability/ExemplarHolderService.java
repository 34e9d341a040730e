/*
 * Finds the active loan holding each exemplar in a batch. It runs one search through the injected
 * loan loader, filtered by those exemplar ids and by every exemplar-assigned active state, and
 * asks for all results. An empty input returns an empty map without searching.
 */
package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Kdo exemplar drzi: aktivni vypujcka s prirazenym exemplarem (vypujceno, pripravena objednavka nebo
 * rezervace).
 */
@RequiredArgsConstructor
public class ExemplarHolderService {

    @NonNull private final PageSearchLoader<MapBackedParams, Loan, RangePaging> loanSearchLoader;

    /**
     * @return id exemplare na vypujcku, ktera ho drzi; volne exemplare v mape nejsou
     */
    public Map<Integer, Loan> batchFindHoldingLoans(@NonNull List<Integer> exemplarIds) {
        if (exemplarIds.isEmpty()) {
            return Map.of();
        }
        MapBackedParams params = MapBackedParams.build(p -> {
            p.set(LoanConstants.SearchParams.EXEMPLAR, exemplarIds);
            p.set(LoanConstants.SearchParams.LOAN_STATE, LoanState.allExemplarAssignedActive());
        });
        // Loans with no exemplar are dropped. If several loans hold one exemplar, the merge
        // function keeps the first in search order instead of throwing.
        return loanSearchLoader.getPage(RangePaging.forAll(), params).getItems().stream()
                .filter(loan -> loan.getExemplar() != null)
                .collect(Collectors.toMap(loan -> loan.getExemplar().getId(), Function.identity(), (first, second) -> first));
    }
}
