/*
 * Runs GP webpay payment updates as a background-job user on a separate executor, and blocks the
 * caller until the work finishes. Each call builds a successful authentication from the providers'
 * user and root department, then hands a task to authenticationHolder.asyncAuthenticated. Inside
 * that task it first requires the PAYMENT_CONFIRM permission for the current authentication, then
 * passes the same authentication object to the wrapped GpwebpayPaymentUpdater. If the permission
 * check throws, the delegate never runs.
 */
package cz.sollania.portaro.user.payment.provider.gpwebpay;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.business.update.SubjectUpdater;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.user.User;

import java.util.concurrent.ExecutorService;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class IsolatedAuthSecuredGpwebpayPaymentUpdater implements SubjectUpdater<GpwebpayPayment, Department> {

    @NonNull
    private final GpwebpayPaymentUpdater delegate;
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
     * Synchronized on this instance, so concurrent refreshState calls run one at a time; update
     * has no such lock. The permission is checked against the department passed in, not against
     * the payment's own department.
     */
    public synchronized GpwebpayPayment refreshState(final GpwebpayPayment payment, final GpwebpayPaymentOrderResult orderResult, final Department currentDepartment) {
        // A fresh authentication is built for every call, and both providers are read on the
        // calling thread before the task is submitted.
        UserAuthentication auth = StaticSuccessAuthentication.authenticatedForBackgroundJobs(authUserProvider.get(), rootCtxProvider.get());
        return authenticationHolder.asyncAuthenticated(
                auth,
                executorService,
                () -> {
                    securityManager.throwIfCannot(
                            PaymentSecurityActions.PAYMENT_CONFIRM,
                            authenticationHolder.getCurrentAuth(),
                            currentDepartment,
                            payment
                    );
                    return delegate.refreshState(payment, orderResult, currentDepartment, auth);
                })
                .join();
    }

    @Override
    public GpwebpayPayment update(final GpwebpayPayment payment, final Department ctx) {
        // Same flow as refreshState, except that the permission is checked against the payment's
        // own department, while ctx goes only to the delegate.
        UserAuthentication auth = StaticSuccessAuthentication.authenticatedForBackgroundJobs(authUserProvider.get(), rootCtxProvider.get());
        return authenticationHolder.asyncAuthenticated(
                auth,
                executorService,
                () -> {
                    securityManager.throwIfCannot(
                            PaymentSecurityActions.PAYMENT_CONFIRM,
                            authenticationHolder.getCurrentAuth(),
                            payment.getDepartment(),
                            payment
                    );
                    return delegate.update(payment, ctx, auth);
                })
                .join();
    }

}
