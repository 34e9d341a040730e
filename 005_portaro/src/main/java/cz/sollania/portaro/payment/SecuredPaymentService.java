/*
 * Wraps another payment service and lets a pay command through to it only after the permission
 * check on that command has passed.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.security.SecurityManager;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Checks PAYMENT_CREATE of the command (its authentication in its context) before paying.
 */
@RequiredArgsConstructor
public class SecuredPaymentService implements PaymentService {

    @NonNull private final SecurityManager securityManager;
    @NonNull private final PaymentService delegate;

    @Override
    public ActionResponse pay(@NonNull PayCommand command) {
        // The check comes before the delegate call, so a refused command never reaches the wrapped
        // service.
        securityManager.throwIfCannot(PaymentSecurityActions.PAYMENT_CREATE, command.currentAuth(), command.ctx(), command);
        return delegate.pay(command);
    }
}
