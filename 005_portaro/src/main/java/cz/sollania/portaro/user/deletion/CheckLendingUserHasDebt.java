/*
 * Checks a reader deletion command against the user's transactions. It splits them into
 * registration fee transactions and the rest, and sums each group. A negative sum of the other
 * transactions always blocks deletion; a negative registration fee sum blocks it unless the
 * command sets its ignore flag. The general debt is checked first, and each case throws through
 * its own exception factory.
 */
package cz.sollania.portaro.user.deletion;

import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.payment.TransactionLoader;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Refuses the deletion of a reader whose transactions do not balance: a debt on the registration
 * fee can be confirmed (ignored) by the command, any other debt can not.
 */
@RequiredArgsConstructor
public class CheckLendingUserHasDebt implements CommandInterceptor<ReaderDeletionCommand> {

    @NonNull private final TransactionLoader transactionLoader;
    @NonNull private final Function<String, ? extends RuntimeException> debtExceptionFactory;
    @NonNull private final Function<String, ? extends RuntimeException> registrationFeeDebtExceptionFactory;
    @NonNull private final Provider<AmountType> registrationFeeAmountTypeProvider;

    @Override
    public void check(@NonNull ReaderDeletionCommand command) {
        List<Transaction> transactions = transactionLoader.getAll(command.user());
        // Read from the provider on every check. If it gives null, isOfType matches nothing and
        // every transaction counts as other.
        AmountType registrationFeeType = registrationFeeAmountTypeProvider.get();

        // Example: fee transactions of -100 and +40 sum to -60, which is a fee debt of 60; other
        // transactions of -20 and +20 sum to zero, which passes.
        BigDecimal registrationFeeBalance = sum(transactions.stream().filter(transaction -> isOfType(transaction, registrationFeeType)).toList());
        BigDecimal otherBalance = sum(transactions.stream().filter(transaction -> !isOfType(transaction, registrationFeeType)).toList());

        // Only a negative sum is a debt, so zero or a credit passes. negate() turns -60 into 60
        // for the message.
        if (otherBalance.signum() < 0) {
            throw debtExceptionFactory.apply("User %s has debt %s".formatted(command.user().getId(), otherBalance.negate()));
        }
        // Reached only when the other balance is not negative, so a user with both kinds of debt
        // gets the general debt exception.
        if (registrationFeeBalance.signum() < 0 && !command.ignoreUserRegistrationDebt()) {
            throw registrationFeeDebtExceptionFactory.apply("User %s has registration fee debt %s".formatted(command.user().getId(), registrationFeeBalance.negate()));
        }
    }

    private static boolean isOfType(@NonNull Transaction transaction, AmountType type) {
        // Compares type ids with Objects.equals, so two separate AmountType instances with the
        // same id match.
        return type != null && Objects.equals(transaction.getType().getId(), type.getId());
    }

    private static BigDecimal sum(@NonNull List<Transaction> transactions) {
        // Starting from ZERO makes an empty list sum to zero, so a user without transactions
        // passes both checks.
        return transactions.stream().map(Transaction::getSum).reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
