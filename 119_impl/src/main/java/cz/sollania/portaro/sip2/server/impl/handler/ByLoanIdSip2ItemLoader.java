/*
 * Builds a SIP2 item from a numeric loan id by loading that loan and pairing it with the loan's
 * document. Anything the loan loader throws, including ItemNotFoundException, reaches the caller
 * unchanged.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanId;
import cz.sollania.portaro.sip2.server.impl.Sip2Item;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ByLoanIdSip2ItemLoader implements ByIdLoadable<Sip2Item, Integer> {

    @NonNull private final ByIdLoadable<Loan, LoanId> loanLoader;

    @Override
    public Sip2Item getById(@NonNull Integer loanId) throws ItemNotFoundException {
        // Only the active form of the loan id is looked up here.
        Loan loan = loanLoader.getById(LoanId.ofActive(loanId));
        return Sip2Item.ofLoan(loan.getDocument(), loan);
    }
}
