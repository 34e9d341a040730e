/*
 * Runs each lending command through a CommandInterceptor and hands the command that the
 * interceptor returns to the delegate.
 */
package cz.sollania.portaro.loan.lending;

import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.loan.lending.command.LendingCommand;
import cz.sollania.portaro.loan.lending.result.LendingResult;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Pred pujcenim prozene prikaz interceptorem (kontroly, doplneni priznaku).
 */
@RequiredArgsConstructor
public class InterceptingLendingService implements LendingService {

    @NonNull private final LendingService delegate;
    @NonNull private final CommandInterceptor<LendingCommand> interceptor;

    @Override
    public @NonNull LendingResult lend(@NonNull LendingCommand command) {
        // The delegate gets the processed command, so changes made by the interceptor reach the
        // lending. An exception from the interceptor stops the lending before the delegate runs.
        return delegate.lend(interceptor.process(command));
    }
}
