/*
 * Holds the form that asks for a user and a date range before a payment receipt is printed. Its
 * form annotations send the submit to the receipt handler's GET path and show both dates as
 * date-only editors. When required validation fails, the named defaulter bean fills in the missing
 * dates. @With gives it the copy methods it needs, because a record cannot be changed in place.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.api.ActionRequestMethod;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.editor2.date.DateEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditorGranularity;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.PastOrPresent;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import lombok.With;

@Form(id = "printReceiptOfPayment", title = "{print.PrintSetting}")
@FormSubmit(path = "/users/print-receipt-of-payment",
        method = ActionRequestMethod.GET,
        asPage = true
)
@AfterRequiredValidationViolation(bean = "printReceiptOfPaymentRequestDefaulter")
@With
public record PrintReceiptOfPaymentRequest(
        @NotNull
        User user,
        @FormPropertyLabel("{commons.DateFrom}")
        @DateEditor(granularity = DateValueEditorGranularity.DATE_ONLY)
        @PastOrPresent
        @NotNull
        Instant fromDate,
        @FormPropertyLabel("{commons.DateTo}")
        @DateEditor(granularity = DateValueEditorGranularity.DATE_ONLY)
        @PastOrPresent
        @NotNull
        Instant toDate
) {

    /**
     * Fills missing dates from the current time and the caller's role, and leaves dates that were
     * given untouched.
     */
    public static class PrintReceiptOfPaymentRequestDefaulter
            implements TypedAuthenticatedContextualObjectModifier<PrintReceiptOfPaymentRequest> {

        @Override
        public PrintReceiptOfPaymentRequest modify(PrintReceiptOfPaymentRequest request, Department ctx, UserAuthentication currentAuth) {
            if (request.fromDate() == null) {
                // The role ROLE_LIBRARIAN gives 0 days, so fromDate becomes now; any other role
                // gives 90 days, so the range opens 90 days before now.
                int intervalDays = currentAuth.getRole().contains("ROLE_LIBRARIAN") ? 0 : 90;
                // withFromDate returns a new record, so the result is reassigned, and only the
                // copy carries the default.
                request = request.withFromDate(Instant.now().minus(intervalDays, ChronoUnit.DAYS));
            }
            if (request.toDate() == null) {
                // toDate defaults to now, so for a librarian both bounds are nearly the same
                // instant unless fromDate was given.
                request = request.withToDate(Instant.now());
            }
            return request;
        }

    }

}
