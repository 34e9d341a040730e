/*
 * Converts a loan to the SIP2 item identifier reported for it: its designation when the loan has
 * an exemplar and a designation, otherwise a synthetic value.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.loan.Loan;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class Sip2LoanToItemIdentifierConverter implements Converter<@NonNull Loan, @NonNull String> {

    @Override
    @NonNull
    public String convert(@NonNull Loan source) {
        // A missing exemplar alone forces the synthetic form, even when a designation is present.
        if (source.getExemplar() == null || source.getDesignation() == null) {
            // Syntetický itemIdentifier založený na loan-realization-id.
            return "loan-id:" + source.getLoanRealizationId();
        }

        return source.getDesignation();
    }
}
