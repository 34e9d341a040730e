/*
 * Rejects an external lending when the department's debt check is on and the debt permission
 * resolver refuses the lender. It does nothing for internal commands or when the switch is off.
 * The debt rule itself lies in the resolver; this class only turns a refusal into a user-facing
 * exception.
 */
package cz.sollania.portaro.loan.lending.check;

import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.lending.command.ExternalLendingCommand;
import cz.sollania.portaro.loan.lending.command.LendingCommand;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.user.BasicUser;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Pri externim pujceni (e-knihy apod.) s kontrolou zapnutou na oddeleni ctenar nesmi mit dluhy nad
 * povoleny limit.
 */
@RequiredArgsConstructor
public class CheckDebtsOfExternalLendingLender implements CommandInterceptor<LendingCommand> {

    @NonNull private final ContextualProvider<Department, @NonNull Boolean> checkEnabledProvider;
    @NonNull private final PermissionResolver<BasicUser> debtAmountLendingPermissionResolver;

    @Override
    public void check(@NonNull LendingCommand command) {
        // The command type is tested first, so the department switch is not read for internal
        // commands.
        if (!(command instanceof ExternalLendingCommand external) || !checkEnabledProvider.getOn(command.ctx())) {
            return;
        }
        // Asks the resolver whether the current authentication may lend to this lender in this
        // context.
        PermissionResult debtPermission = debtAmountLendingPermissionResolver.can(command.currentAuth(), command.ctx(), external.lender());
        if (!debtPermission.allowed()) {
            // the resolver's own reason names the debt (loan.UserHasDebtX)
            throw new ExternalLendingLenderHasDebtsException(debtPermission.forbidding().reason());
        }
    }

    /**
     * Unlike the fixed-text exceptions of the other checks, its text is supplied per instance.
     */
    @Getter
    public static class ExternalLendingLenderHasDebtsException extends RuntimeException implements UserFriendlyException {

        @NonNull private final Text text;

        public ExternalLendingLenderHasDebtsException(@NonNull Text text) {
            super("Lender has debts over the allowed limit");
            this.text = text;
        }
    }
}
