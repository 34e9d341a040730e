/*
 * Wraps a loan's state as an NCIP RequestType, setting the request-type scheme on every result.
 * The two order states and LENT become "Loan", and every other state becomes "Hold".
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.ncip.schema.custom.RequestType;

import org.springframework.core.convert.converter.Converter;

//from the scheme http://www.niso.org/ncip/v1_0/imp1/schemes/requesttype/requesttype.scm
public class LoanToNcipRequestTypeConverter implements Converter<Loan, RequestType> {

    @Override
    public RequestType convert(Loan loan) {
        RequestType requestType = new RequestType();
        requestType.setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/requesttype/requesttype.scm");
        requestType.setValue(getRequestTypeValue(loan));
        return requestType;
    }

    /**
     * Example: PROCESSED_ORDER gives "Loan", while ON_WAITING_LIST falls to the default and gives
     * "Hold".
     */
    private String getRequestTypeValue(Loan loan) {
        switch (loan.getState()) {
            case UNPROCESSED_ORDER:
            case PROCESSED_ORDER:
            case LENT:
                return "Loan";
            default:
                return "Hold";
        }
    }
}
