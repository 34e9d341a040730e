/*
 * Accumulates the outcome of a bulk renewal in three lists: successful results, failed loans with
 * their exceptions, and skipped loans. A result normally starts from empty, which provides mutable
 * lists. The add methods fill it while loans are processed, and callers read it back through the
 * count and mapping helpers.
 */
package cz.sollania.portaro.loan.renewal;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.loan.Loan;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

/**
 * Vysledek hromadneho prodlouzeni: uspesna, neuspesna a vynechana prodlouzeni.
 */
public record MultipleRenewalResult(
        @NonNull List<RenewalResult> successRenewals,
        @NonNull List<FailedRenewal> failedRenewals,
        @NonNull List<SkippedRenewal> skippedRenewals
) {

    public record FailedRenewal(@NonNull Loan loan, @NonNull Exception exception) {

        /**
         * The display name of a failed renewal is the text of the loan's document.
         */
        public Text recordName() {
            return loan.getDocument().getText();
        }
    }

    public static MultipleRenewalResult empty() {
        // Mutable ArrayLists are needed because the add methods change the record's lists in
        // place.
        return new MultipleRenewalResult(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Records every loan as failed with the same shared exception; an empty loan list gives an
     * empty result.
     */
    public static MultipleRenewalResult ofAllFailed(@NonNull List<Loan> loans, @NonNull Exception exception) {
        MultipleRenewalResult result = empty();
        loans.forEach(loan -> result.addFailed(loan, exception));
        return result;
    }

    public void addSuccess(@NonNull RenewalResult renewalResult) {
        successRenewals.add(renewalResult);
    }

    public void addFailed(@NonNull Loan loan, @NonNull Exception exception) {
        failedRenewals.add(new FailedRenewal(loan, exception));
    }

    public void addAllSkipped(@NonNull List<SkippedRenewal> skipped) {
        skippedRenewals.addAll(skipped);
    }

    /**
     * Uspesna a vynechana prodlouzeni.
     */
    public int notFailedRenewalsCount() {
        // For example, 3 renewed loans and 1 skipped loan give 4.
        return successRenewals.size() + skippedRenewals.size();
    }

    public <E> List<E> mapSuccessRenewals(@NonNull Function<RenewalResult, E> mapper) {
        // Stream.toList returns an unmodifiable list, kept in the order the results were added.
        return successRenewals.stream().map(mapper).toList();
    }

    public <E> List<E> mapFailedRenewals(@NonNull Function<FailedRenewal, E> mapper) {
        return failedRenewals.stream().map(mapper).toList();
    }
}
