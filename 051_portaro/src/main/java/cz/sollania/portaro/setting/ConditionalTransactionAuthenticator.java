package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Authenticates the transaction by the delegate only when the condition holds at the time of the
 * call; otherwise does nothing.
 */
@RequiredArgsConstructor
public class ConditionalTransactionAuthenticator implements TransactionAuthenticator {

    @NonNull private final Provider<@NonNull Boolean> condition;
    @NonNull private final TransactionAuthenticator delegate;

    @Override
    public void authenticate() {
        if (condition.get()) {
            delegate.authenticate();
        }
    }
}
