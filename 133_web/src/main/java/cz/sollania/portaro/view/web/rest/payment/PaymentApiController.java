/*
 * Exposes two payment refresh endpoints under /api/payments. One loads a single payment by its
 * numeric id from the path and hands it, with the current department, to the payment updater. That
 * returns the updated payment to the caller. The other endpoint takes no input and returns
 * nothing; it asks the pending-payments updater to check every pending payment.
 */
package cz.sollania.portaro.view.web.rest.payment;

import cz.sollania.portaro.business.update.SubjectUpdater;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.user.payment.provider.PendingPaymentsUpdater;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/payments")
@ResponseBody
@RequiredArgsConstructor
@Slf4j
public class PaymentApiController extends GenericApiController {

    @NonNull private final ByIdLoadable<Payment, Integer> concretePaymentLoader;
    @NonNull private final SubjectUpdater<Payment, Department> isolatedAuthMultiplePaymentUpdater;
    @NonNull private final PendingPaymentsUpdater isolatedAuthPendingPaymentsUpdater;

    @RequestMapping("{id}")
    public Payment paymentUpdate(@PathVariable("id") Integer paymentId, @CurrentDepartment Department ctx) {
        log.info("Called payment update endpoint for id {}", paymentId);
        // The loaded payment goes straight into the updater; whatever the loader does for an
        // unknown id happens before any update.
        Payment payment = concretePaymentLoader.getById(paymentId);
        return isolatedAuthMultiplePaymentUpdater.update(payment, ctx);
    }

    /**
     * Overloads the name paymentUpdate with no parameters, so no department context reaches the
     * pending check.
     */
    @RequestMapping("update-pending")
    public void paymentUpdate() {
        log.info("Called payment update-pending endpoint");
        isolatedAuthPendingPaymentsUpdater.checkAllPending();
    }

}
