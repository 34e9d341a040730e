/*
 * Wraps another PaymentStateUpdater so that a state update runs only after the current user is
 * checked for permission to confirm this payment in its department. If throwIfCannot throws, the
 * delegate is never called and the exception reaches the caller.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentSecurityActions;
import cz.sollania.portaro.security.SecurityManager;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor(access = AccessLevel.PUBLIC)
@Slf4j
public class SecuredPaymentStateUpdater<PAYMENT extends Payment> implements PaymentStateUpdater<PAYMENT> {

    @NonNull
    private final PaymentStateUpdater<PAYMENT> delegate;

    @NonNull
    private final SecurityManager securityManager;

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @Override
    public PAYMENT updateState(PAYMENT payment) {
        securityManager.throwIfCannot(
                PaymentSecurityActions.PAYMENT_CONFIRM,
                authenticationHolder.getCurrentAuth(),
                payment.getDepartment(),
                payment);

        // The delegate's result is returned unchanged.
        return delegate.updateState(payment);
    }

}
