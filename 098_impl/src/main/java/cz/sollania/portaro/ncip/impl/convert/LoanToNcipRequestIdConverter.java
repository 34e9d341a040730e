/*
 * Turns a loan into an NCIP RequestId whose identifier value is the loan's ID as text, so a
 * request can be matched back to its loan.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.ncip.schema.RequestId;

import org.springframework.core.convert.converter.Converter;

public class LoanToNcipRequestIdConverter implements Converter<Loan, RequestId> {

    @Override
    public RequestId convert(Loan loan) {
        RequestId requestId = new RequestId();
        requestId.setRequestIdentifierValue(loan.getId().toString());
        return requestId;
    }
    
}
