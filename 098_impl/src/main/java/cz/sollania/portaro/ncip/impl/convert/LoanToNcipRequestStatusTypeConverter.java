/*
 * Maps a loan's state to an NCIP request status value wrapped in a RequestStatusType, or to null
 * when the state has no status.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.ncip.schema.custom.RequestStatusType;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class LoanToNcipRequestStatusTypeConverter implements Converter<Loan, RequestStatusType> {

    @Override
    public RequestStatusType convert(@NonNull Loan loan) {
        String requestStatusTypeValue = getRequestStatusType(loan);
        // LENT loans yield null rather than an object with an empty value, so callers must handle
        // a missing status.
        if (requestStatusTypeValue == null) {
            return null;
        }
        RequestStatusType rst = new RequestStatusType();
        rst.setValue(requestStatusTypeValue);
        return rst;
    }

    /**
     * Example: SENT_RESERVATION gives "Available For Pickup", while a state not listed, such as
     * UNSENT_RESERVATION, falls to the default "In Process".
     */
    private String getRequestStatusType(@NonNull Loan loan) {
        switch (loan.getState()) {
            case SENT_RESERVATION:
            case PROCESSED_ORDER:
                return "Available For Pickup";
            case LENT:
                return null;
            default:
                return "In Process";
        }
    }
    
}
