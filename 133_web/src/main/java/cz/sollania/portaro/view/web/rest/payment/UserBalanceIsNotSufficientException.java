/*
 * Runtime exception raised when a payer's balance does not cover the requested items. It carries
 * the payer, a provider string and the item amounts, and exposes them as a named map of extra
 * fields alongside a fixed severity.
 */
package cz.sollania.portaro.view.web.rest.payment;

import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.exception.AdditionalFieldsException;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Map;

import lombok.Getter;

public class UserBalanceIsNotSufficientException extends RuntimeException implements AdditionalFieldsException, SeveritedException {

    @Getter
    private final BasicUser payer;
    @Getter
    private final String provider;
    @Getter
    private final List<ContraDebtablePaymentItemRequest> amounts;
    /**
     * Same value for every instance; it is what SeveritedException callers read.
     */
    @Getter
    private final int severity = 0x2;

    public UserBalanceIsNotSufficientException(String message, BasicUser payer, String provider, List<ContraDebtablePaymentItemRequest> amounts) {
        super(message);
        this.payer = payer;
        this.provider = provider;
        this.amounts = amounts;
    }

    @Override
    public Map<String, Object> getAdditionalFields() {
        // Map.of builds an immutable map and throws NullPointerException if payer, provider or
        // amounts is null, so all three must be set for the extra fields to be produced.
        return Map.of(
                "payer", payer,
                "provider", provider,
                "amounts", amounts
        );
    }
}
