/*
 * Immutable return command. ctx is the department whose settings are looked up, for example by the
 * fallback service and the Fill interceptors, while department is sent to the appserver as the
 * place of return. The ignore flags keep the same order as the appserver request record, which
 * receives them one to one. The two wither methods copy every component and replace one flag; the
 * Fill interceptors use them to turn a flag on.
 */
package cz.sollania.portaro.loan.returning;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;

import lombok.NonNull;

/**
 * Prikaz k vraceni vypujcky (nebo jejich kusu). Priznaky ignore* potvrzuji varovani, ktera by jinak
 * vraceni zastavila.
 *
 * @param department oddeleni, na kterem se vraci (napr. oddeleni terminalu)
 */
public record LoanReturnCommand(
        @NonNull Loan loan,
        @NonNull Department department,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth,
        @NonNull Integer quantity,
        boolean ignoreSpecialInformationOnLocation,
        boolean ignoreReturnOnDifferentDepartment,
        boolean ignoreDocumentIsFromDifferentLocation,
        boolean ignoreSpecialInformationOnCategory,
        boolean ignoreReturningMoreItemsThenIsRented,
        boolean ignoreReturningMVS,
        boolean ignoreDocumentHasReverseCataloging,
        boolean ignoreSpecialInformationOnStatus,
        boolean ignoreDocumentHasAttachment,
        boolean ignoreSpecialInformationOnHelperField,
        boolean ignoreLoanHasNote,
        boolean ignorePenaltyGeneration
) {

    /**
     * Copies every component and puts value in the seventh argument,
     * ignoreReturnOnDifferentDepartment. The arguments follow the canonical constructor order, so
     * a new component means updating both withers.
     */
    public LoanReturnCommand withIgnoreReturnOnDifferentDepartment(boolean value) {
        return new LoanReturnCommand(loan, department, ctx, currentAuth, quantity, ignoreSpecialInformationOnLocation, value,
                ignoreDocumentIsFromDifferentLocation, ignoreSpecialInformationOnCategory, ignoreReturningMoreItemsThenIsRented, ignoreReturningMVS,
                ignoreDocumentHasReverseCataloging, ignoreSpecialInformationOnStatus, ignoreDocumentHasAttachment, ignoreSpecialInformationOnHelperField,
                ignoreLoanHasNote, ignorePenaltyGeneration);
    }

    /**
     * Same copy as above, with value in the eighth argument,
     * ignoreDocumentIsFromDifferentLocation.
     */
    public LoanReturnCommand withIgnoreDocumentIsFromDifferentLocation(boolean value) {
        return new LoanReturnCommand(loan, department, ctx, currentAuth, quantity, ignoreSpecialInformationOnLocation, ignoreReturnOnDifferentDepartment,
                value, ignoreSpecialInformationOnCategory, ignoreReturningMoreItemsThenIsRented, ignoreReturningMVS,
                ignoreDocumentHasReverseCataloging, ignoreSpecialInformationOnStatus, ignoreDocumentHasAttachment, ignoreSpecialInformationOnHelperField,
                ignoreLoanHasNote, ignorePenaltyGeneration);
    }
}
