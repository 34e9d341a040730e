/*
 * Form-bound version of the return, with nullable Boolean flags and quantity. The class
 * annotations name two beans, loanReturnRequestPreValidationModifier and
 * loanReturnRequestDefaulter, matching the two nested classes. The first turns every missing flag
 * into false. The second fills a missing quantity from the loan. The record is immutable, so both
 * modifiers return a new instance and never change the one passed in.
 */
package cz.sollania.portaro.loan.returning;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.validation.BeforeRequiredValidation;
import cz.sollania.portaro.form.validation.RequiredFieldsValidation;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanQuantityLoader;

import jakarta.validation.constraints.NotNull;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.With;

/**
 * Pozadavek na vraceni vypujcky (nebo jejich kusu) z pultu. Nevyplnene priznaky ignore* znamenaji
 * false.
 */
@With
@BeforeRequiredValidation(bean = "loanReturnRequestPreValidationModifier")
@AfterRequiredValidationViolation(bean = "loanReturnRequestDefaulter")
public record LoanReturnRequest(
        @NotNull(groups = RequiredFieldsValidation.class)
        Loan loan,
        @NotNull(groups = RequiredFieldsValidation.class)
        Integer quantity,
        Boolean ignoreSpecialInformationOnLocation,
        Boolean ignoreReturnOnDifferentDepartment,
        Boolean ignoreDocumentIsFromDifferentLocation,
        Boolean ignoreSpecialInformationOnCategory,
        Boolean ignoreReturningMoreItemsThenIsRented,
        Boolean ignoreReturningMVS,
        Boolean ignoreDocumentHasReverseCataloging,
        Boolean ignoreSpecialInformationOnStatus,
        Boolean ignoreDocumentHasAttachment,
        Boolean ignoreSpecialInformationOnHelperField,
        Boolean ignoreLoanHasNote,
        Boolean ignorePenaltyGeneration
) {

    /**
     * Normalizes the ignore flags so that later code never sees a null Boolean.
     */
    public static class LoanReturnRequestPreValidationModifier implements TypedAuthenticatedContextualObjectModifier<LoanReturnRequest> {

        @Override
        public LoanReturnRequest modify(LoanReturnRequest r, Department ctx, UserAuthentication currentAuth) {
            // Rebuilds the record with loan and quantity unchanged and each flag normalized: null
            // becomes false, TRUE stays true, FALSE stays false. The arguments must follow the
            // component order exactly, because all flags share one type and a swap would compile.
            return new LoanReturnRequest(r.loan, r.quantity,
                    isTrue(r.ignoreSpecialInformationOnLocation), isTrue(r.ignoreReturnOnDifferentDepartment),
                    isTrue(r.ignoreDocumentIsFromDifferentLocation), isTrue(r.ignoreSpecialInformationOnCategory),
                    isTrue(r.ignoreReturningMoreItemsThenIsRented), isTrue(r.ignoreReturningMVS),
                    isTrue(r.ignoreDocumentHasReverseCataloging), isTrue(r.ignoreSpecialInformationOnStatus),
                    isTrue(r.ignoreDocumentHasAttachment), isTrue(r.ignoreSpecialInformationOnHelperField),
                    isTrue(r.ignoreLoanHasNote), isTrue(r.ignorePenaltyGeneration));
        }

        /**
         * Null-safe: Boolean.TRUE.equals(null) is false.
         */
        private static Boolean isTrue(Boolean value) {
            return Boolean.TRUE.equals(value);
        }
    }

    /**
     * Bez zadaneho poctu kusu se vraci vsechny kusy vypujcky.
     */
    @RequiredArgsConstructor
    public static class LoanReturnRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<LoanReturnRequest> {

        /**
         * Supplies the quantity the loan currently holds.
         */
        @NonNull
        private final LoanQuantityLoader loanQuantityLoader;

        @Override
        public LoanReturnRequest modify(LoanReturnRequest request, Department ctx, UserAuthentication currentAuth) {
            // Fills the quantity only when it is missing and the loan is present. For example, a
            // loan of 3 pieces with no quantity given becomes a return of 3. With no loan the
            // request is left unchanged.
            if (request.quantity == null && request.loan != null) {
                // withQuantity comes from @With and returns a copy with only the quantity
                // replaced.
                request = request.withQuantity(loanQuantityLoader.get(request.loan));
            }
            return request;
        }
    }
}
