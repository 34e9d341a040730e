/*
 * Turns an NCIP request id into a loan by reading its identifier text, parsing it with
 * LoanId.fromString and loading the loan by that id through the injected loader.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanId;
import cz.sollania.portaro.ncip.schema.RequestId;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class NcipRequestIdToLoanConverter implements Converter<RequestId, Loan> {

    /**
     * Because this final field is initialized inline, the Lombok constructor does not take it as a
     * parameter; only loanLoader is injected.
     */
    @NonNull
    private final Converter<String,LoanId> stringToLoanIdConverter=(stringValue->LoanId.fromString(stringValue));

    @NonNull
    private final ByIdLoadable<Loan, LoanId> loanLoader;

    @Override
    public Loan convert(@NonNull RequestId requestId){
        // Only the identifier value is read; other parts of the request id play no role in the
        // lookup.
        String stringLoanId=requestId.getRequestIdentifierValue();

        // next, convert this string to a type-safe counterpart:
        LoanId id=stringToLoanIdConverter.convert(stringLoanId);

        // finally, use the loan loader to retrieve the specific object:
        return loanLoader.getById(id);
    }
}
