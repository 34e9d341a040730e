/*
 * Runs the delegate check only when a per-department switch is on for the command's context
 * department; when the switch is off, the check is skipped and lending continues.
 */
package cz.sollania.portaro.loan.lending.check;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Spusti kontrolu jen tehdy, kdyz ji nastaveni oddeleni (ctx pujceni) zapina.
 */
@RequiredArgsConstructor(staticName = "enabledWhen")
public class ConditionalLendingChecker implements LendingChecker {

    @NonNull private final ContextualProvider<Department, @NonNull Boolean> enabledProvider;
    @NonNull private final LendingChecker delegate;

    @Override
    public void check(@NonNull InternalLendingCommand command) {
        // The switch is asked on every call rather than once at construction.
        if (enabledProvider.getOn(command.ctx())) {
            delegate.check(command);
        }
    }

}
