/*
 * A lending check that rejects a command unless the exemplar's location id is among the location
 * ids allowed for the command's department context.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.lending.check.LendingChecker;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;

import java.util.Collection;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AllowedLocationLendingChecker implements LendingChecker {

    /**
     * Supplies the location ids, per department, from which exemplars may be lent. It is queried
     * on every check, so changes take effect for the next command.
     */
    @NonNull private final ContextualProvider<Department, @NonNull ? extends Collection<Integer>> allowedLocationIds;

    @Override
    public void check(@NonNull InternalLendingCommand command) {
        Collection<Integer> allowedLocIds = allowedLocationIds.getOn(command.ctx());
        // Example: if the provider returns [1, 5] and the exemplar is in location 3, a coded
        // exception is thrown. Location 5 returns normally.
        if(!allowedLocIds.contains(command.exemplar().getLocation().getId())) {
            throw new Sip2HandleException(
                    Texts.ofMessageCoded("SIP2.NelzePujcitSP1"),
                    "Cannot lend, not allowed location %s of exemplar %s".formatted(command.exemplar().getLocation().getId(), command.exemplar())
            );
        }
    }
}
