/*
 * Adapts an interceptor written for internal lending commands so it can sit in a chain of any
 * lending command type: internal commands go through the delegate and its result replaces them,
 * and all others return as given.
 */
package cz.sollania.portaro.loan.lending.check;

import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.lending.command.LendingCommand;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Pousti do delegata jen interni pujceni (exemplare knihovny); ostatni prikazy propousti beze zmeny.
 */
@RequiredArgsConstructor
public class InternalOnlyPassingLendingCommandInterceptor<COMMAND extends LendingCommand> implements CommandInterceptor<COMMAND> {

    @NonNull private final CommandInterceptor<InternalLendingCommand> delegate;

    @Override
    @SuppressWarnings("unchecked")
    public COMMAND process(@NonNull COMMAND command) {
        if (command instanceof InternalLendingCommand internal) {
            // Unchecked cast: the command the delegate returns goes back typed as COMMAND.
            return (COMMAND) delegate.process(internal);
        }
        return command;
    }
}
