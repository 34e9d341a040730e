/*
 * Immutable request body for creating a reader category, exposed as a form that is submitted to
 * /api/reader-categories; Lombok @Value makes the fields private and final and adds getters and an
 * all-args constructor.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.submit.FormSubmit;

import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;

import lombok.Value;

import org.springframework.lang.Nullable;

@Form(
        id = "createReaderCategory",
        title = "Reader Category"
)
@Value
@FormSubmit(path = "/api/reader-categories")
public class ReaderCategoryCreationRequest {

    @NotNull String id;

    String name;

    @NotNull BigDecimal registrationFee;
    @NotNull Integer registrationDurationMonths;
    /**
     * One annotation covers every variable in this declaration, so neither flag may be null.
     */
    @NotNull Boolean lendingAllowed, remindingActive;
    @Nullable Integer loanCountLimit;
    String registrationToDateInFormatDDMM;
    Integer internetSessionLimitMinutes;
    @NotNull Boolean groupable;
    @Nullable Integer reservationsCountLimit, ordersCountLimit;

}
