/*
 * Pays a user's debt of one amount type from their credit in other types, inside one transaction.
 * It loads the owner's transactions and measures the debt within the subtree of the context
 * department. It then walks the distinct source types in order and, for each department where the
 * owner has transactions, plans negative transactions that take credit down. When anything was
 * taken, it creates those transactions, saves a paid payment under the credit provider for the
 * taken sum against the target type, and then saves that payment's items.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Pays a debt from credit: the credit of the source types (in their order) is taken down by
 * negative transactions and the same sum is paid to the debt type by a credit payment.
 */
@RequiredArgsConstructor
public class CreditBalanceDebtHandler {

    /**
     * Provider name stamped on the payments this handler creates.
     */
    public static final String CREDIT_PROVIDER = "credit";

    @NonNull private final TransactionLoader transactionLoader;
    @NonNull private final TransactionCreator transactionCreator;
    @NonNull private final Provider<@NonNull User> portaroUserProvider;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final PaymentBasicCreator paymentCreator;
    @NonNull private final PaymentItemsCreator paymentItemsCreator;
    @NonNull private final HierarchyLoader<Department> departmentAccessor;

    public void handle(@NonNull PayDebtFromCreditCommand command) {
        // The credit takings, the payment and its items are all written within this one
        // transaction template.
        transactionTemplate.executeWithoutResult(_ -> {
            List<Transaction> all = transactionLoader.getAll(command.owner());
            // the debt as the pay form of the current department shows it (its subtree), which the credit payment made there pays
            List<Integer> subtree = ListUtil.getListOfIds(departmentAccessor.getAllByScope(command.ctx(), HierarchyLoadScope.SUBTREE));
            // The target-type balance in the subtree is negated, so a balance of -150 gives a debt
            // of 150.
            BigDecimal debt = sumOfType(all.stream().filter(transaction -> subtree.contains(transaction.getDepartment().getId())).toList(), command.targetType()).negate();
            // A zero or positive balance means there is no debt, and nothing is written.
            if (debt.signum() <= 0) {
                return;
            }
            BigDecimal remaining = debt;
            BasicUser cashier = portaroUserProvider.get();
            Instant now = Instant.now();
            List<TransactionCreateCommand> creditTakings = new ArrayList<>();
            // credit is taken off in the departments where it lies (balances may be kept per department)
            Collection<Department> departments = all.stream()
                    .collect(Collectors.toMap(transaction -> transaction.getDepartment().getId(), Transaction::getDepartment, (a, b) -> a, LinkedHashMap::new))
                    .values();
            // Duplicate source types are dropped, keeping first-occurrence order, so the same type
            // is never drained twice.
            for (AmountType sourceType : command.sourceTypes().stream().distinct().toList()) {
                if (remaining.signum() <= 0) {
                    break;
                }
                // The credit is the type's total over all departments, while each taking is also
                // capped by that department's own sum. For example, with remaining 100 and credit
                // 80 split 50 and 30, the takings are 50 and then 30, leaving remaining 20.
                BigDecimal credit = sumOfType(all, sourceType);
                for (Department department : departments) {
                    BigDecimal taken = credit.min(remaining).min(sumOfType(all, sourceType, department));
                    // A department with a zero or negative balance in the type yields no taking.
                    if (taken.signum() > 0) {
                        credit = credit.subtract(taken);
                        remaining = remaining.subtract(taken);
                        creditTakings.add(new TransactionCreateCommand(department, new UserTypedBilance(command.owner(), taken.negate(), sourceType), now, cashier, command.ctx(), null));
                    }
                }
            }
            // The amount paid is the part of the debt the credit covered; if no source type had
            // positive credit it is zero and nothing is written.
            BigDecimal paid = debt.subtract(remaining);
            if (paid.signum() <= 0) {
                return;
            }
            // The takings are created before the payment, without the security check, in the
            // context department.
            transactionCreator.createWithoutSecurityCheck(creditTakings, command.ctx());
            // The payment is made in the context department, with the user from
            // portaroUserProvider as cashier, and holds one item: the owner, the paid sum and the
            // target type.
            Payment payment = paymentCreator.createPaidPayment(new BasicPayCommand(
                    CREDIT_PROVIDER,
                    command.owner(),
                    cashier,
                    command.ctx(),
                    new AmountGroup<>(List.of(new UserTypedBilance(command.owner(), paid, command.targetType()))),
                    command.ctx(),
                    command.currentAuth()));
            // The items are built from the payment returned by the saver, so they carry its id.
            paymentItemsCreator.create(payment);
        });
    }

    /**
     * Sums the given type restricted to one department, matched by department id.
     */
    private static BigDecimal sumOfType(List<Transaction> transactions, AmountType type, Department department) {
        return sumOfType(transactions.stream().filter(transaction -> transaction.getDepartment().getId().equals(department.getId())).toList(), type);
    }

    /**
     * Types are matched by id; an empty list or no match gives zero.
     */
    private static BigDecimal sumOfType(List<Transaction> transactions, AmountType type) {
        return transactions.stream()
                .filter(transaction -> transaction.getType().getId().equals(type.getId()))
                .map(Transaction::getSum)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
