package cz.sollania.portaro.loan.request;

import cz.sollania.portaro.user.User;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

/**
 * Obecny pozadavek bez urceni zpusobu (pro overeni, zda ctenar muze o dokument vubec zadat).
 */
@Value
public class GenericLoanRequest implements NotAnonymousLoanRequest {

    @NonNull User requester;

    @NonNull List<LoanRequestItem> items;

    /**
     * Pozadavek na jednu polozku, vyzvednuti na libovolne pobocce.
     */
    public static GenericLoanRequest ofSingleItemAnywhere(@NonNull LoanRequestItem item, @NonNull User requester) {
        return new GenericLoanRequest(requester, List.of(item));
    }
}
