package cz.sollania.portaro.loan.returning;

import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Kdyz oddeleni kontrolu vraceni na jine lokaci nez tu, kam exemplar patri nema zapnutou, doplni do prikazu, ze se
 * varovani ignoruje.
 */
@RequiredArgsConstructor
public class FillReturningDifferentLocation implements CommandInterceptor<LoanReturnCommand> {

    @NonNull private final ContextualProvider<Department, @NonNull Boolean> checkEnabledProvider;

    @Override
    public LoanReturnCommand process(@NonNull LoanReturnCommand command) {
        if (checkEnabledProvider.getOn(command.ctx())) {
            return command;
        }
        return command.withIgnoreDocumentIsFromDifferentLocation(true);
    }
}
