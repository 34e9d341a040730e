/*
 * Turns create commands into transactions, drawing one id from the generator in the context
 * department for each command. The whole list is then saved in one saver call. create builds every
 * transaction first and then checks DEBT_CREATE for each one with a negative sum before saving.
 * createWithoutSecurityCheck saves with no check at all.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.SecurityManager;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Creates new transactions (with ids from the generator) and saves them together; creating a debt
 * needs the DEBT_CREATE permission for it.
 */
@RequiredArgsConstructor
public class TransactionCreator {

    @NonNull private final ContextualProvider<Department, @NonNull Integer> transactionIdGenerator;
    @NonNull private final Saver<List<Transaction>, List<Transaction>> transactionsSaver;
    @NonNull private final SecurityManager securityManager;

    public List<Transaction> create(@NonNull List<TransactionCreateCommand> commands, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        List<Transaction> transactions = toTransactions(commands, ctx);
        // Only debts need the permission; payments and zero sums pass. The checks all run before
        // saving, so one refused debt stops the whole batch from being saved.
        transactions.stream()
                .filter(Transaction::isDebt)
                .forEach(debt -> securityManager.throwIfCannot(PaymentSecurityActions.DEBT_CREATE, currentAuth, ctx, debt));
        return transactionsSaver.save(transactions);
    }

    public List<Transaction> createWithoutSecurityCheck(@NonNull List<TransactionCreateCommand> commands, @NonNull Department ctx) {
        return transactionsSaver.save(toTransactions(commands, ctx));
    }

    private List<Transaction> toTransactions(List<TransactionCreateCommand> commands, Department ctx) {
        // Each command gets a new id. The owner, sum and type are taken from its amount, and the
        // note is always null.
        return commands.stream()
                .map(command -> new Transaction(
                        transactionIdGenerator.getOn(ctx),
                        command.amount().getOwner(),
                        command.amount().getSum(),
                        command.amount().getType(),
                        command.department(),
                        command.cashier(),
                        command.cashierDepartment(),
                        command.creationDate(),
                        command.paymentId(),
                        null))
                .toList();
    }
}
