/*
 * Decorator that passes each command through one interceptor and hands the possibly replaced
 * command to the delegate.
 */
package cz.sollania.portaro.loan.returning;

import cz.sollania.portaro.business.command.CommandInterceptor;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Pred vracenim prozene prikaz interceptorem (kontroly, doplneni priznaku).
 */
@RequiredArgsConstructor
public class InterceptingReturningService implements ReturningService {

    @NonNull private final ReturningService delegate;
    @NonNull private final CommandInterceptor<LoanReturnCommand> interceptor;

    @Override
    public @NonNull ReturningResult returnLoan(@NonNull LoanReturnCommand command) {
        // The command the interceptor returns is the one used. The command is an immutable record,
        // so interceptors hand back a changed copy.
        return delegate.returnLoan(interceptor.process(command));
    }
}
