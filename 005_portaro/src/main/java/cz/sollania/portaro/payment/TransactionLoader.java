package cz.sollania.portaro.payment;


import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import java.time.Instant;
import java.util.List;
import org.jspecify.annotations.Nullable;

/**
 * Loads the transactions of users.
 */
public interface TransactionLoader extends ByIdLoadable<Transaction, Integer> {

    List<Transaction> getAll(BasicUser owner);

    /**
     * Transactions of the owner booked in one of the departments.
     */
    List<Transaction> getAllOn(BasicUser owner, List<Department> departments);

    /**
     * Payments (positive transactions) created in the range, up to the end of the day (in the library's zone) of
     * exclusiveTo, as the prints' to-date names the last day, but for the debts paid from credit, which
     * bring no money; each null argument leaves its filter out.
     */
    List<Transaction> getAllPositive(@Nullable BasicUser owner, @Nullable Instant inclusiveFrom, @Nullable Instant exclusiveTo, @Nullable List<Department> cashierDepartments, @Nullable List<Department> departments);

    List<Transaction> getAllByPayment(Integer paymentId);
}
