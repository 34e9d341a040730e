/*
 * Runs CSOB gateway payment updates on the given executor under a background-job authentication
 * built from the provided user and the department. Both update methods follow the same path: build
 * the authentication, check PAYMENT_CONFIRM permission for it, call the matching delegate method
 * with it, then block until the result is ready.
 */
package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.business.update.SubjectUpdater;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.payment.provider.csobgw.datatypes.CsobGwPaymentResponse;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * An updater that isolates and secures the execution of payment status updates through a dedicated authenticated context.
 */
@Slf4j
@AllArgsConstructor
public class IsolatedAuthSecuredCsobGwPaymentUpdater implements SubjectUpdater<CsobGwPayment, Department> {
    @NonNull
    private final CsobGwPaymentUpdater delegate;
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final Provider<@NonNull User> authUserProvider;
    @NonNull
    private final ExecutorService executorService;

    /**
     * Updates the payment state based on the provided order result within an isolated authentication context.
     */
    public CsobGwPayment updateResultState(CsobGwPayment payment, CsobGwPaymentResponse orderResult, Department ctx) {
        // Built on the calling thread, and the same object is used for the permission check and
        // passed to the delegate.
        StaticSuccessAuthentication authentication = createAuthentication(ctx);
        CompletableFuture<CsobGwPayment> future = authenticationHolder.asyncAuthenticated(authentication, executorService, () -> {
            // The check runs inside the authenticated task, before the delegate, so a refused
            // permission throws and the payment is never updated.
            securityManager.throwIfCannot(PaymentSecurityActions.PAYMENT_CONFIRM, authentication, ctx, payment);
            return delegate.updateResultState(payment, orderResult, ctx, authentication);
        });

        // join blocks the caller until the task finishes, and any exception from the check or the
        // delegate comes back wrapped in a CompletionException.
        return future.join();
    }

    @Override
    public CsobGwPayment update(CsobGwPayment payment, Department ctx) {
        StaticSuccessAuthentication authentication = createAuthentication(ctx);
        CompletableFuture<CsobGwPayment> future = authenticationHolder.asyncAuthenticated(authentication, executorService, () -> {
            securityManager.throwIfCannot(PaymentSecurityActions.PAYMENT_CONFIRM, authentication, ctx, payment);
            return delegate.update(payment, ctx, authentication);
        });

        return future.join();
    }

    @NonNull
    private StaticSuccessAuthentication createAuthentication(Department ctx) {
        // The provider is queried on every update, so each call picks up whatever user it
        // currently supplies.
        return StaticSuccessAuthentication.authenticatedForBackgroundJobs(authUserProvider.get(), ctx);
    }
}
