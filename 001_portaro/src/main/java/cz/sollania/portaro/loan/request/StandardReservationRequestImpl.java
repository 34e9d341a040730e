package cz.sollania.portaro.loan.request;

import cz.sollania.portaro.user.User;

import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Rezervace (dokument je vypujcen): vyzvednuti na nekterou z vybranych pobocek.
 */
@NoArgsConstructor
public class StandardReservationRequestImpl extends StandardLoanRequestImpl {

    public StandardReservationRequestImpl(@NonNull User requester, @NonNull List<LoanRequestItem> items) {
        super(requester, items);
    }
}
