/*
 * Turns a payment into amounts per department. For each item with a positive sum, it loads the
 * owner's balances of the item's type across the payment department's subtree, keeps only the
 * debts, puts the payment department's debts first and pays them in turn. Any leftover, and any
 * non-positive sum, is booked on the payment department. Amounts that earlier items already
 * assigned to a debt are subtracted, so two items never pay the same debt twice.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.finance.AmountTypeLoader;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.payment.DepartmentedTypedUserAmount;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Splits the items of a payment among the departments where the payer's debts of the item type
 * are (departments of the payment's department subtree, the payment's department first); what is
 * left over is booked on the payment's department.
 */
@RequiredArgsConstructor
public class PaymentSplitterService {

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, DepartmentedTypedUserAmount> typedUserBilanceSearchLoader;
    @NonNull private final AmountTypeLoader amountTypeLoader;
    @NonNull private final DepartmentAccessor departmentAccessor;

    public List<DepartmentedTypedUserAmount> split(@NonNull Payment payment) {
        Department paymentDepartment = payment.getDepartment();
        // Loaded once and reused as the department filter for every item.
        List<Department> subtree = departmentAccessor.getAllByScope(paymentDepartment, HierarchyLoadScope.SUBTREE);
        List<DepartmentedTypedUserAmount> result = new ArrayList<>();
        for (TypedUserAmount item : payment.getItems()) {
            BigDecimal remaining = item.getSum();
            // A zero or negative item skips the debt search; if non-zero, it goes whole to the
            // payment department below.
            if (remaining.signum() > 0) {
                // Sorting by the boolean puts false first, which is the payment department's
                // debts; other debts keep the loader's order because the sort is stable.
                List<DepartmentedTypedUserAmount> debts = typedUserBilanceSearchLoader.getContent(RangePaging.forAll(), p -> {
                    p.set(PaymentConstants.SearchParams.OWNER, List.of(item.getOwner()));
                    p.set(PaymentConstants.SearchParams.AMOUNT_TYPE, List.of(amountTypeLoader.getById(item.getType().getId())));
                    p.set(PaymentConstants.SearchParams.TARGET_DEPARTMENT, subtree);
                }).stream()
                        .filter(TypedUserAmount::isNegative)
                        .sorted(Comparator.comparing(debt -> !debt.getDepartment().getId().equals(paymentDepartment.getId())))
                        .toList();
                for (DepartmentedTypedUserAmount debt : debts) {
                    // Stops once the item is used up, leaving later debts for later items.
                    if (remaining.signum() <= 0) {
                        break;
                    }
                    // what earlier items of the payment already paid of this debt is not owed any more
                    BigDecimal paid = result.stream()
                            .filter(done -> done.getDepartment().getId().equals(debt.getDepartment().getId()) && done.getType().getId().equals(debt.getType().getId()) && done.getOwner().getId().equals(debt.getOwner().getId()))
                            .map(DepartmentedTypedUserAmount::getSum)
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
                    // Example with debts of -30 in the payment department and -50 and -40
                    // elsewhere: an item of 100 books 30, 50 and 20, leaving 0. An item of 150
                    // books 30, 50 and 40, and the last 30 goes to the payment department.
                    BigDecimal part = debt.getSum().negate().subtract(paid).min(remaining);
                    if (part.signum() > 0) {
                        remaining = remaining.subtract(part);
                        result.add(new DepartmentedTypedUserAmount(item.getOwner(), part, item.getType(), debt.getDepartment()));
                    }
                }
            }
            if (remaining.signum() != 0) {
                result.add(new DepartmentedTypedUserAmount(item.getOwner(), remaining, item.getType(), paymentDepartment));
            }
        }
        return result;
    }
}
