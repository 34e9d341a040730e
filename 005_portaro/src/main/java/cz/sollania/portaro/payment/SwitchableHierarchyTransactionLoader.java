/*
 * Wraps another transaction loader and reads the department hierarchy flag on every call. With the
 * flag on, every call passes through unchanged. With it off, getAllOn falls back to getAll for the
 * owner, and getAllPositive passes null departments while keeping cashier departments. getById,
 * getAll and getAllByPayment always pass through.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * With the department hierarchy of payments off, the departments are not told apart: department
 * filters are left out and transactions of all departments are found (the cash desks chosen for
 * payments taken stay a filter).
 */
@RequiredArgsConstructor
public class SwitchableHierarchyTransactionLoader implements TransactionLoader {

    @NonNull private final Provider<@NonNull Boolean> departmentHierarchyEnabledProvider;
    @NonNull private final TransactionLoader delegate;

    @Override
    public Transaction getById(@NonNull Integer id) {
        return delegate.getById(id);
    }

    @Override
    public List<Transaction> getAll(BasicUser owner) {
        return delegate.getAll(owner);
    }

    @Override
    public List<Transaction> getAllOn(BasicUser owner, List<Department> departments) {
        // The flag is read for each call, so a change to it takes effect without rebuilding the
        // loader.
        if (departmentHierarchyEnabledProvider.get()) {
            return delegate.getAllOn(owner, departments);
        }
        // The department list is ignored here, so even an empty list returns all of the owner's
        // transactions.
        return delegate.getAll(owner);
    }

    @Override
    public List<Transaction> getAllPositive(@Nullable BasicUser owner, @Nullable Instant inclusiveFrom, @Nullable Instant exclusiveTo, @Nullable List<Department> cashierDepartments, @Nullable List<Department> departments) {
        if (departmentHierarchyEnabledProvider.get()) {
            return delegate.getAllPositive(owner, inclusiveFrom, exclusiveTo, cashierDepartments, departments);
        }
        // Only the departments argument is replaced with null, and the cashierDepartments list is
        // passed on as given.
        return delegate.getAllPositive(owner, inclusiveFrom, exclusiveTo, cashierDepartments, null);
    }

    @Override
    public List<Transaction> getAllByPayment(Integer paymentId) {
        return delegate.getAllByPayment(paymentId);
    }
}
