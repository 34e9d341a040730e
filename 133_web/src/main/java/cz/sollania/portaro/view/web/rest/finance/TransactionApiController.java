/*
 * REST endpoints under /api/transactions list a user's transactions and delete one. Both check
 * payment permissions against the owner through the securityManager inherited from
 * GenericApiController before touching data. Listing widens the current department to its subtree,
 * so transactions on departments below it are included.
 */
package cz.sollania.portaro.view.web.rest.finance;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.payment.TransactionDeleter;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@ResponseBody
@RequestMapping("/api/transactions")
@AllArgsConstructor
public class TransactionApiController extends GenericApiController {

    @NonNull
    private final TransactionLoader transactionLoader;

    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;

    @NonNull
    private final TransactionDeleter transactionDeleter;

    @GetMapping
    public List<Transaction> getAll(@RequestParam("owner") BasicUser owner, UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        // Throws before anything is loaded if the current user may not see this owner's payments
        // in the current department.
        securityManager.throwIfCannot(PaymentSecurityActions.PAYMENTS_SHOW_OF_USER, currentAuth, ctx, owner);

        // The SUBTREE scope gives the department subtree of ctx. The loader then returns only the
        // owner's transactions on those departments.
        List<Department> depts = departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.SUBTREE);
        return transactionLoader.getAllOn(owner, depts);
    }

    @DeleteMapping("{id}")
    public void delete(@PathVariable("id") Transaction tx, UserAuthentication currentAuth, @CurrentDepartment Department ctx) {
        // Assert.state throws IllegalStateException for a zero-value transaction, rejecting it
        // before any permission check or reset.
        Assert.state(tx.isNotZero(), "Cannot delete zero value tx");

        // The payment and debt checks are separate ifs, so a transaction reporting both must pass
        // both. Each is checked against the transaction's owner.
        if(tx.isPayment()) {
            securityManager.throwIfCannot(PaymentSecurityActions.PAYMENT_DELETE, currentAuth, ctx, tx.getOwner());
        }

        if(tx.isDebt()) {
            securityManager.throwIfCannot(PaymentSecurityActions.DEBT_DELETE, currentAuth, ctx, tx.getOwner());
        }

        // Runs only after every applicable permission check has passed.
        transactionDeleter.processTransactionReset(tx);
    }
}
