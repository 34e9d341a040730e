/*
 * Fills in missing date bounds of a receipt-printing request before it is used, and leaves any
 * date already set untouched.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PrintReceiptOfPaymentRequestDefaulter implements TypedDepartmentedObjectModifier<PrintReceiptOfPaymentRequest> {

    @NonNull private final AuthenticationHolder authenticationHolder;

    @Override
    public PrintReceiptOfPaymentRequest modify(PrintReceiptOfPaymentRequest request, Department ctx) {
        UserAuthentication currentAuth = authenticationHolder.getCurrentAuth();
        // Librarians get a zero-day default, so their range starts at the current moment; every
        // other role defaults to the last 90 days.
        int intervalDays = currentAuth.getRole().contains("ROLE_LIBRARIAN") ? 0 : 90;
        if(request.fromDate() == null){
            request = request.withFromDate(Instant.now().minus(intervalDays, ChronoUnit.DAYS));
        }
        if(request.toDate() == null){
            // Instant.now is read again here, so when both bounds are missing toDate is a little
            // later than fromDate, which keeps from before to even in the zero-day case.
            request = request.withToDate(Instant.now());
        }
        return request;
    }
}
