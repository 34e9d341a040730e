/*
 * Represents one request to lend an exemplar to a user, plus optional flags that say which lending
 * warnings the caller has chosen to override. Two nested modifiers take a request together with
 * the current department and authentication, and rebuild it through the full constructor.
 * LendingRequestDefaulter fills a missing lender with the signed-in reader.
 * LendingRequestPreValidationModifier turns every unset override flag into false. Each modifier
 * copies unchanged the fields the other one rewrites, so they give the same result in either
 * order. Adding a field means updating the constructor, its @ConstructorProperties list, Fields
 * and both modifiers, keeping the same positions.
 */
package cz.sollania.portaro.loan.lending;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import jakarta.validation.constraints.NotNull;

import java.beans.ConstructorProperties;

import lombok.Value;

import org.springframework.lang.Nullable;

@Value
public class LendingRequest {
    @NotNull
    Exemplar exemplar;
    @NotNull
    User lender;

    /**
     * The initializer fixes this final field at 1, and it is not a constructor parameter, so every
     * instance, including those the modifiers rebuild, carries a quantity of 1.
     */
    @NotNull
    Integer quantity = 1;

    /**
     * Both modifiers pass this value through untouched.
     */
    @Nullable
    String userPassword;
    /**
     * The ignore flags are three-state: null means not given, and after
     * LendingRequestPreValidationModifier runs only true or false remain.
     */
    @Nullable
    Boolean ignoreUserHasDebt;
    @Nullable
    Boolean ignoreUserHasNotValidRegistration;
    @Nullable
    Boolean ignoreDocumentWasLoanedInPast;
    @Nullable
    Boolean ignoreSpecialInformationOnLocation;
    @Nullable
    Boolean ignoreSpecialInformationOnStatus;
    @Nullable
    Boolean ignoreSpecialInformationOnCategory;
    @Nullable
    Boolean ignoreLendingOnDifferentDepartment;
    @Nullable
    Boolean ignoreLendingOnDifferentLocation;
    @Nullable
    Boolean ignoreSpecialInformationOnHelperField;
    @Nullable
    Boolean ignoreDocumentHasAttachment;
    @Nullable
    Boolean ignoreOverdueNotices;
    @Nullable
    Boolean ignoreBlockedTransactions;
    @Nullable
    Boolean ignorePendingOrder;
    @Nullable
    Boolean ignoreExceededLoanLimit;
    @Nullable
    Boolean ignoreExceededLoanLimitInCategory;
    @Nullable
    Boolean ignoreReaderHasTitleCurrentlyLoaned;
    @Nullable
    Boolean ignoreReaderHasReservationOnAnotherItem;
    @Nullable
    Boolean ignoreItemHasUnsentHold;
    @Nullable
    Boolean ignoreDocumentHasReverseCataloging;

    /**
     * Names the constructor parameters in order, so bean tooling that reads this annotation can
     * bind properties by name. The names must follow the parameter order exactly. Quantity is
     * deliberately absent because it is not a parameter. The Fields constants are used here
     * because annotation values must be compile-time constants.
     */
    @ConstructorProperties({
            Fields.exemplar, Fields.lender, Fields.userPassword,
            Fields.ignoreUserHasDebt, Fields.ignoreUserHasNotValidRegistration, Fields.ignoreDocumentWasLoanedInPast,
            Fields.ignoreSpecialInformationOnLocation, Fields.ignoreSpecialInformationOnStatus, Fields.ignoreSpecialInformationOnCategory,
            Fields.ignoreLendingOnDifferentDepartment, Fields.ignoreLendingOnDifferentLocation, Fields.ignoreSpecialInformationOnHelperField,
            Fields.ignoreDocumentHasAttachment, Fields.ignoreOverdueNotices, Fields.ignoreBlockedTransactions,
            Fields.ignorePendingOrder, Fields.ignoreExceededLoanLimit, Fields.ignoreExceededLoanLimitInCategory, Fields.ignoreReaderHasTitleCurrentlyLoaned,
            Fields.ignoreReaderHasReservationOnAnotherItem, Fields.ignoreItemHasUnsentHold, Fields.ignoreDocumentHasReverseCataloging
    })
    public LendingRequest(Exemplar exemplar, User lender, @Nullable String userPassword,
                          @Nullable Boolean ignoreUserHasDebt, @Nullable Boolean ignoreUserHasNotValidRegistration, @Nullable Boolean ignoreDocumentWasLoanedInPast,
                          @Nullable Boolean ignoreSpecialInformationOnLocation, @Nullable Boolean ignoreSpecialInformationOnStatus, @Nullable Boolean ignoreSpecialInformationOnCategory,
                          @Nullable Boolean ignoreLendingOnDifferentDepartment, @Nullable Boolean ignoreLendingOnDifferentLocation, @Nullable Boolean ignoreSpecialInformationOnHelperField,
                          @Nullable Boolean ignoreDocumentHasAttachment, @Nullable Boolean ignoreOverdueNotices, @Nullable Boolean ignoreBlockedTransactions,
                          @Nullable Boolean ignorePendingOrder, @Nullable Boolean ignoreExceededLoanLimit, @Nullable Boolean ignoreExceededLoanLimitInCategory, @Nullable Boolean ignoreReaderHasTitleCurrentlyLoaned,
                          @Nullable Boolean ignoreReaderHasReservationOnAnotherItem, @Nullable Boolean ignoreItemHasUnsentHold, @Nullable Boolean ignoreDocumentHasReverseCataloging) {
        // Every argument is stored as given, with no null checks, so the @NotNull constraints take
        // effect only when a validator inspects the instance.
        this.exemplar = exemplar;
        this.lender = lender;
        this.userPassword = userPassword;
        this.ignoreUserHasDebt = ignoreUserHasDebt;
        this.ignoreUserHasNotValidRegistration = ignoreUserHasNotValidRegistration;
        this.ignoreDocumentWasLoanedInPast = ignoreDocumentWasLoanedInPast;
        this.ignoreSpecialInformationOnLocation = ignoreSpecialInformationOnLocation;
        this.ignoreSpecialInformationOnStatus = ignoreSpecialInformationOnStatus;
        this.ignoreSpecialInformationOnCategory = ignoreSpecialInformationOnCategory;
        this.ignoreLendingOnDifferentDepartment = ignoreLendingOnDifferentDepartment;
        this.ignoreLendingOnDifferentLocation = ignoreLendingOnDifferentLocation;
        this.ignoreSpecialInformationOnHelperField = ignoreSpecialInformationOnHelperField;
        this.ignoreDocumentHasAttachment = ignoreDocumentHasAttachment;
        this.ignoreOverdueNotices = ignoreOverdueNotices;
        this.ignoreBlockedTransactions = ignoreBlockedTransactions;
        this.ignorePendingOrder = ignorePendingOrder;
        this.ignoreExceededLoanLimit = ignoreExceededLoanLimit;
        this.ignoreExceededLoanLimitInCategory = ignoreExceededLoanLimitInCategory;
        this.ignoreReaderHasTitleCurrentlyLoaned = ignoreReaderHasTitleCurrentlyLoaned;
        this.ignoreReaderHasReservationOnAnotherItem = ignoreReaderHasReservationOnAnotherItem;
        this.ignoreItemHasUnsentHold = ignoreItemHasUnsentHold;
        this.ignoreDocumentHasReverseCataloging = ignoreDocumentHasReverseCataloging;
    }

    /**
     * Nevyplnene priznaky ignore* znamenaji nepotvrzena varovani (false).
     */
    public static class LendingRequestPreValidationModifier implements TypedAuthenticatedContextualObjectModifier<LendingRequest> {

        /**
         * Ignores the department and authentication and returns a new request, never the same
         * instance. Exemplar, lender and password are copied, and each ignore flag passes through
         * isTrue. For example, a request with ignoreUserHasDebt null and ignoreOverdueNotices TRUE
         * comes out with false and true.
         */
        @Override
        public LendingRequest modify(LendingRequest r, Department ctx, UserAuthentication currentAuth) {
            // The arguments are positional and many neighbours share the Boolean type, so swapping
            // two of them would still compile and would silently attach a confirmation to the
            // wrong warning.
            return new LendingRequest(r.exemplar, r.lender, r.userPassword,
                    isTrue(r.ignoreUserHasDebt), isTrue(r.ignoreUserHasNotValidRegistration), isTrue(r.ignoreDocumentWasLoanedInPast),
                    isTrue(r.ignoreSpecialInformationOnLocation), isTrue(r.ignoreSpecialInformationOnStatus), isTrue(r.ignoreSpecialInformationOnCategory),
                    isTrue(r.ignoreLendingOnDifferentDepartment), isTrue(r.ignoreLendingOnDifferentLocation), isTrue(r.ignoreSpecialInformationOnHelperField),
                    isTrue(r.ignoreDocumentHasAttachment), isTrue(r.ignoreOverdueNotices), isTrue(r.ignoreBlockedTransactions),
                    isTrue(r.ignorePendingOrder), isTrue(r.ignoreExceededLoanLimit), isTrue(r.ignoreExceededLoanLimitInCategory),
                    isTrue(r.ignoreReaderHasTitleCurrentlyLoaned), isTrue(r.ignoreReaderHasReservationOnAnotherItem), isTrue(r.ignoreItemHasUnsentHold),
                    isTrue(r.ignoreDocumentHasReverseCataloging));
        }

        /**
         * Boolean.TRUE.equals tolerates null, so null maps to false without a
         * NullPointerException. Only an actual TRUE yields true.
         */
        private static Boolean isTrue(Boolean value) {
            return Boolean.TRUE.equals(value);
        }
    }

    /**
     * Bez zadaneho ctenare pujcuje prihlaseny ctenar sam sobe (samoobsluzne pujceni).
     */
    public static class LendingRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<LendingRequest> {

        /**
         * Returns the same instance unchanged unless the lender is missing and the active user
         * holds the reader role. Only in that case does it build a copy with that user as lender.
         */
        @Override
        public LendingRequest modify(LendingRequest r, Department ctx, UserAuthentication currentAuth) {
            // An explicit lender always wins. A non-reader without a lender gets the request back
            // with lender still null, which the @NotNull constraint reports if the request is
            // validated.
            if (r.lender != null || !currentAuth.getActiveUser().hasRole(ReaderRole.class)) {
                return r;
            }
            // The flags are copied as they stand, nulls included, which leaves their normalization
            // to the other modifier.
            return new LendingRequest(r.exemplar, currentAuth.getActiveUser(), r.userPassword,
                    r.ignoreUserHasDebt, r.ignoreUserHasNotValidRegistration, r.ignoreDocumentWasLoanedInPast,
                    r.ignoreSpecialInformationOnLocation, r.ignoreSpecialInformationOnStatus, r.ignoreSpecialInformationOnCategory,
                    r.ignoreLendingOnDifferentDepartment, r.ignoreLendingOnDifferentLocation, r.ignoreSpecialInformationOnHelperField,
                    r.ignoreDocumentHasAttachment, r.ignoreOverdueNotices, r.ignoreBlockedTransactions,
                    r.ignorePendingOrder, r.ignoreExceededLoanLimit, r.ignoreExceededLoanLimitInCategory,
                    r.ignoreReaderHasTitleCurrentlyLoaned, r.ignoreReaderHasReservationOnAnotherItem, r.ignoreItemHasUnsentHold,
                    r.ignoreDocumentHasReverseCataloging);
        }
    }

    public static final class Fields {
        public static final String exemplar = "exemplar";
        public static final String lender = "lender";
        /**
         * Defined for completeness, although the constructor property list does not use it.
         */
        public static final String quantity = "quantity";

        public static final String userPassword = "userPassword";
        public static final String ignoreUserHasDebt = "ignoreUserHasDebt";
        public static final String ignoreUserHasNotValidRegistration = "ignoreUserHasNotValidRegistration";
        public static final String ignoreDocumentWasLoanedInPast = "ignoreDocumentWasLoanedInPast";
        public static final String ignoreSpecialInformationOnLocation = "ignoreSpecialInformationOnLocation";
        public static final String ignoreSpecialInformationOnStatus = "ignoreSpecialInformationOnStatus";
        public static final String ignoreSpecialInformationOnCategory = "ignoreSpecialInformationOnCategory";
        public static final String ignoreLendingOnDifferentDepartment = "ignoreLendingOnDifferentDepartment";
        public static final String ignoreLendingOnDifferentLocation = "ignoreLendingOnDifferentLocation";
        public static final String ignoreSpecialInformationOnHelperField = "ignoreSpecialInformationOnHelperField";
        public static final String ignoreDocumentHasAttachment = "ignoreDocumentHasAttachment";
        public static final String ignoreOverdueNotices = "ignoreOverdueNotices";
        public static final String ignoreBlockedTransactions = "ignoreBlockedTransactions";
        public static final String ignorePendingOrder = "ignorePendingOrder";
        public static final String ignoreExceededLoanLimit = "ignoreExceededLoanLimit";
        public static final String ignoreExceededLoanLimitInCategory = "ignoreExceededLoanLimitInCategory";
        public static final String ignoreReaderHasTitleCurrentlyLoaned = "ignoreReaderHasTitleCurrentlyLoaned";
        public static final String ignoreReaderHasReservationOnAnotherItem = "ignoreReaderHasReservationOnAnotherItem";
        public static final String ignoreItemHasUnsentHold = "ignoreItemHasUnsentHold";
        public static final String ignoreDocumentHasReverseCataloging = "ignoreDocumentHasReverseCataloging";
    }
}
