/*
 * Requires a correct lender password before lending on departments where this check is enabled,
 * then delegates. Only internal commands are checked. External commands, and internal commands on
 * departments where the switch is off, go to the delegate unchanged.
 */
package cz.sollania.portaro.loan.lending;

import cz.sollania.portaro.auth.password.PasswordChecker;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.lending.command.LendingCommand;
import cz.sollania.portaro.loan.lending.result.LendingResult;
import cz.sollania.portaro.user.UserLoader;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Na oddelenich se zapnutym overovanim ctenare musi pri internim pujceni prikaz nest heslo ctenare;
 * bez spravneho hesla se nepujci.
 */
@RequiredArgsConstructor
public class LendingServiceVerifyingLenderProxy implements LendingService {

    @NonNull private final LendingService delegate;
    @NonNull private final ContextualProvider<Department, @NonNull Boolean> lenderVerifyingEnabledProvider;
    @NonNull private final UserLoader userLoader;
    @NonNull private final PasswordChecker passwordChecker;

    @Override
    public @NonNull LendingResult lend(@NonNull LendingCommand command) {
        // The department switch is read only for internal commands, because the pattern match
        // comes first in the condition.
        if (command instanceof InternalLendingCommand internal && lenderVerifyingEnabledProvider.getOn(internal.ctx())) {
            // Loads the lender and checks the password carried by the command against that user. A
            // failed check throws before the delegate is called, so nothing is lent.
            if (!passwordChecker.check(internal.userPassword(), userLoader.getUser(internal.lender()))) {
                throw new LenderNotVerifiedException();
            }
        }
        return delegate.lend(command);
    }

    /**
     * Thrown for a wrong lender password. Every instance carries the same message-coded text, so
     * the user sees no detail beyond it.
     */
    @Getter
    public static class LenderNotVerifiedException extends RuntimeException implements UserFriendlyException {

        @NonNull private final Text text = Texts.ofMessageCoded("loan.NespravneHesloCtenare");

        public LenderNotVerifiedException() {
            super("Lender password is not correct");
        }
    }
}
