/*
 * Immutable description of one direct lending of an exemplar: the reader, the operator, the
 * department it is booked to, the context department, the acting authentication and quantity, plus
 * one nullable confirmation flag per appserver warning. The Fill interceptors turn department
 * settings into flags through the with* copy methods, and the internal error handlers name request
 * fields of the same names when they ask the user to confirm and resend. ofForced builds a command
 * with every flag already true.
 */
package cz.sollania.portaro.loan.lending.command;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Pujceni exemplare primo (u pultu, samoobsluzne). Priznaky ignore* potvrzuji varovani, ktera by
 * jinak pujceni zastavila (null = nepotvrzeno).
 *
 * @param operator uzivatel, ktery pujceni provadi (knihovnik, terminal)
 * @param department oddeleni, na ktere se vypujcka zapise
 * @param userPassword heslo ctenare, je-li treba ho overit
 * @param realizeWaitingLoan zda se ma pujcenim realizovat cekajici vypujcka (rezervace) ctenare
 * @param forced pujceni bez appserverovych kontrol
 */
public record InternalLendingCommand(
        @NonNull Exemplar exemplar,
        @NonNull BasicUser lender,
        @NonNull BasicUser operator,
        @NonNull Department department,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth,
        @NonNull Integer quantity,
        @Nullable String userPassword,
        @Nullable Boolean realizeWaitingLoan,
        @Nullable Boolean forced,
        @Nullable Boolean ignoreUserHasDebt,
        @Nullable Boolean ignoreUserHasNotValidRegistration,
        @Nullable Boolean ignoreDocumentWasLoanedInPast,
        @Nullable Boolean ignoreSpecialInformationOnLocation,
        @Nullable Boolean ignoreSpecialInformationOnStatus,
        @Nullable Boolean ignoreSpecialInformationOnCategory,
        @Nullable Boolean ignoreLendingOnDifferentDepartment,
        @Nullable Boolean ignoreLendingOnDifferentLocation,
        @Nullable Boolean ignoreSpecialInformationOnHelperField,
        @Nullable Boolean ignoreDocumentHasAttachment,
        @Nullable Boolean ignoreOverdueNotices,
        @Nullable Boolean ignoreBlockedTransactions,
        @Nullable Boolean ignorePendingOrder,
        @Nullable Boolean ignoreExceededLoanLimit,
        @Nullable Boolean ignoreExceededLoanLimitInCategory,
        @Nullable Boolean ignoreReaderHasTitleCurrentlyLoaned,
        @Nullable Boolean ignoreReaderHasReservationOnAnotherItem,
        @Nullable Boolean ignoreItemHasUnsentHold,
        @Nullable Boolean ignoreDocumentHasReverseCataloging
) implements LendingCommand {

    /**
     * Pujceni s potvrzenymi vsemi varovanimi.
     */
    public static InternalLendingCommand ofForced(@NonNull Exemplar exemplar, @NonNull BasicUser lender, @NonNull BasicUser operator,
                                                  @NonNull Department department, @NonNull Department ctx, @NonNull UserAuthentication currentAuth,
                                                  @NonNull Integer quantity, boolean realizeWaitingLoan) {
        // Argument order must match the 29 components exactly: null password, the given
        // realizeWaitingLoan autoboxed, forced true, then true for all 19 ignore flags. Because
        // the flags share one type, a miscounted or swapped true still compiles, so recount
        // whenever a component is added.
        return new InternalLendingCommand(exemplar, lender, operator, department, ctx, currentAuth, quantity, null, realizeWaitingLoan, true,
                true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true);
    }

    // Copy with only ignoreLendingOnDifferentDepartment replaced; FillLendingOnDifferentDepartment
    // calls it with true when the department has that check switched off.
    public InternalLendingCommand withIgnoreLendingOnDifferentDepartment(@Nullable Boolean value) {
        // value sits in the seventeenth position; every other component is passed through in
        // declaration order, and a new component must be added here too or this constructor call
        // no longer compiles.
        return new InternalLendingCommand(exemplar, lender, operator, department, ctx, currentAuth, quantity, userPassword, realizeWaitingLoan, forced,
                ignoreUserHasDebt, ignoreUserHasNotValidRegistration, ignoreDocumentWasLoanedInPast, ignoreSpecialInformationOnLocation,
                ignoreSpecialInformationOnStatus, ignoreSpecialInformationOnCategory, value, ignoreLendingOnDifferentLocation,
                ignoreSpecialInformationOnHelperField, ignoreDocumentHasAttachment, ignoreOverdueNotices, ignoreBlockedTransactions, ignorePendingOrder,
                ignoreExceededLoanLimit, ignoreExceededLoanLimitInCategory, ignoreReaderHasTitleCurrentlyLoaned, ignoreReaderHasReservationOnAnotherItem,
                ignoreItemHasUnsentHold, ignoreDocumentHasReverseCataloging);
    }

    // Copy with only ignoreLendingOnDifferentLocation replaced, used by
    // FillLendingOnDifferentLocation.
    public InternalLendingCommand withIgnoreLendingOnDifferentLocation(@Nullable Boolean value) {
        // value goes in the eighteenth position, right after ignoreLendingOnDifferentDepartment;
        // swapping these two neighbours would still compile but set the wrong flag.
        return new InternalLendingCommand(exemplar, lender, operator, department, ctx, currentAuth, quantity, userPassword, realizeWaitingLoan, forced,
                ignoreUserHasDebt, ignoreUserHasNotValidRegistration, ignoreDocumentWasLoanedInPast, ignoreSpecialInformationOnLocation,
                ignoreSpecialInformationOnStatus, ignoreSpecialInformationOnCategory, ignoreLendingOnDifferentDepartment, value,
                ignoreSpecialInformationOnHelperField, ignoreDocumentHasAttachment, ignoreOverdueNotices, ignoreBlockedTransactions, ignorePendingOrder,
                ignoreExceededLoanLimit, ignoreExceededLoanLimitInCategory, ignoreReaderHasTitleCurrentlyLoaned, ignoreReaderHasReservationOnAnotherItem,
                ignoreItemHasUnsentHold, ignoreDocumentHasReverseCataloging);
    }

    // Copy with only ignoreUserHasDebt replaced, used by FillLendingUserHasDebt; passing null
    // returns the flag to unconfirmed.
    public InternalLendingCommand withIgnoreUserHasDebt(@Nullable Boolean value) {
        // value is the eleventh component, the first ignore flag after forced.
        return new InternalLendingCommand(exemplar, lender, operator, department, ctx, currentAuth, quantity, userPassword, realizeWaitingLoan, forced,
                value, ignoreUserHasNotValidRegistration, ignoreDocumentWasLoanedInPast, ignoreSpecialInformationOnLocation,
                ignoreSpecialInformationOnStatus, ignoreSpecialInformationOnCategory, ignoreLendingOnDifferentDepartment, ignoreLendingOnDifferentLocation,
                ignoreSpecialInformationOnHelperField, ignoreDocumentHasAttachment, ignoreOverdueNotices, ignoreBlockedTransactions, ignorePendingOrder,
                ignoreExceededLoanLimit, ignoreExceededLoanLimitInCategory, ignoreReaderHasTitleCurrentlyLoaned, ignoreReaderHasReservationOnAnotherItem,
                ignoreItemHasUnsentHold, ignoreDocumentHasReverseCataloging);
    }
}
