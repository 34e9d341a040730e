/*
 * Refuses a SIP2 loan when the borrower already holds another exemplar of the same record. It
 * loads the lender's LENT loans of that record within the departments visible to the current
 * authentication, ignores the loan of the requested exemplar itself, and throws a
 * Sip2HandleException if any loan remains.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.user.BasicUser;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Implements LendingChecker; only the loan search and department scoping are needed.
 */
@RequiredArgsConstructor(onConstructor_={@ConstructorProperties({"loanSearchLoader", "loanAuthContextualDepartmentsLoader"})})
public class OnlyOneExemplarOfRecordLendingChecker implements LendingChecker {

    private final @NonNull ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;
    // Supplies the departments whose loans the current authentication may see in the given
    // context, limiting the search scope.
    private final @NonNull AuthContextualDepartmentsLoader loanAuthContextualDepartmentsLoader;

    @Override
    public void check(final @NonNull BasicUser lender,
                      final @NonNull Record document,
                      final @NonNull Exemplar exemplar,
                      final @NonNull Department ctx,
                      final @NonNull UserAuthentication currentAuth) {

        // All pages are loaded because any single matching loan is enough to refuse; the search
        // combines lender, record id, LENT state and the allowed departments.
        final List<Loan> sameRecordLoans = loanSearchLoader.getContent(RangePaging.forAll(), p -> {
            p.set(LoanConstants.SearchParams.LENDER, List.of(lender));
            p.set(RecordConstants.SearchParams.RECORD, List.of(exemplar.getRecordId()));
            p.set(LoanConstants.SearchParams.LOAN_STATE, List.of(LoanState.LENT));
            p.set(CoreSearchParams.DEPARTMENT, loanAuthContextualDepartmentsLoader.getAll(currentAuth, ctx));
        });
        // The requested exemplar is excluded so that a repeated request for an exemplar already
        // lent to this user is not counted; e.g. loans of exemplars A and B with request for A
        // leaves a count of 1.
        final long countOfOtherLentExemplarsOfSameRecord = sameRecordLoans.stream()
                .filter(loan -> !loan.getExemplar().equals(exemplar))
                .count();
        // Any count above zero aborts the lending with a message-coded text for the terminal and a
        // log-style detail naming the exemplar.
        if(countOfOtherLentExemplarsOfSameRecord > 0) {
            throw new Sip2HandleException(
                    Texts.ofMessageCoded("SIP2.NelzePujcitSP5"),
                    "Cannot lend, other exemplar of this record already lent (desired exemplar %s)".formatted(exemplar)
            );
        }
    }
}
