/*
 * getSum searches every LENT loan of the exemplar, asks LoanQuantityLoader for each loan's
 * quantity and adds them up. An exemplar with no current loan gives 0.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanQuantityLoader;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Number of pieces of an exemplar which are lent now (sum of the quantities of its current loans).
 */
@RequiredArgsConstructor
public class QuantumLoansChangesSumByExemplarLoader {

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Loan> nonDetailedLoanSearchLoader;
    @NonNull private final LoanQuantityLoader loanQuantityLoader;

    public int getSum(@NonNull Integer exemplarId) {
        // RangePaging.forAll loads all matching loans, so none is left out of the sum.
        List<Loan> loans = nonDetailedLoanSearchLoader.getContent(RangePaging.forAll(), p -> {
            p.set(LoanConstants.SearchParams.EXEMPLAR, List.of(exemplarId));
            p.set(LoanConstants.SearchParams.LOAN_STATE, List.of(LoanState.LENT));
        });
        // For example, two lent loans of quantities 1 and 3 give 4.
        return loans.stream().mapToInt(loanQuantityLoader::get).sum();
    }
}
