/*
 * Wraps CsobGwPaymentUpdater so that each state update runs on the executor under a background-job
 * authentication built from the configured user and root department. Inside that context it checks
 * that the current authentication may confirm the payment, then calls the delegate. join makes the
 * caller wait for the delegate's result, so both methods stay synchronous from outside.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.payment.provider.PaymentStateUpdater;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentResponse;

import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class IsolatedAuthSecuredCsobGwPaymentStateUpdater implements PaymentStateUpdater<CsobGwPayment>
{

    @NonNull
    private final CsobGwPaymentUpdater delegate;
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final Provider<@NonNull User> authUserProvider;
    @NonNull
    private final Provider<Department> rootCtxProvider;
    @NonNull
    private final ExecutorService executorService;


    /**
     * Permission is checked against currentDepartment, the department handling the gateway
     * response, so a payment initiated elsewhere can still be updated when the check allows it.
     */
    public CsobGwPayment updateResultState(
            CsobGwPayment payment,
            CsobGwPaymentResponse orderResult,
            Department currentDepartment
    )
    {
        // authUserProvider and rootCtxProvider are read on the calling thread before the task is
        // handed to the executor.
        return authenticationHolder.asyncAuthenticated(StaticSuccessAuthentication.authenticatedForBackgroundJobs(authUserProvider.get(), rootCtxProvider.get()), executorService, () ->
        {
            // try payment that currently is getting verify, also when NOT initiated in actual department but if is that (+ root) rights
            securityManager.throwIfCannot(PaymentSecurityActions.PAYMENT_CONFIRM, authenticationHolder.getCurrentAuth(), currentDepartment, payment);

            return delegate.updateResultState(payment, orderResult, currentDepartment);
        }).join();
    }

    @Override
    public CsobGwPayment updateState(CsobGwPayment payment)
    {
        return authenticationHolder.asyncAuthenticated(StaticSuccessAuthentication.authenticatedForBackgroundJobs(authUserProvider.get(), rootCtxProvider.get()), executorService, () ->
        {
            // Unlike updateResultState, this checks against the payment's own department, because
            // no current department is passed in.
            securityManager.throwIfCannot(PaymentSecurityActions.PAYMENT_CONFIRM, authenticationHolder.getCurrentAuth(), payment.getDepartment(), payment);

            return delegate.updateState(payment);
        }).join();

    }
}
