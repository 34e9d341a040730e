/*
 * Refuses a lend when the exemplar's location id is on the department's forbidden list, read for
 * the command's ctx department; as a LendingChecker it signals refusal only by throwing.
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
public class ForbiddenLocationLendingChecker implements LendingChecker {
    @NonNull
    private final ContextualProvider<Department, @NonNull ? extends Collection<Integer>> forbiddenLocationIds;

    @Override
    public void check(@NonNull InternalLendingCommand command) {
        var forbiddenLocIds = this.forbiddenLocationIds.getOn(command.ctx());
        // Location ids are compared as integers. An empty list lets every exemplar through.
        if (forbiddenLocIds.contains(command.exemplar().getLocation().getId())) {
            // The exception carries a coded text for the terminal plus a message naming the
            // location id and the exemplar.
            throw new Sip2HandleException(Texts.ofMessageCoded("SIP2.NelzePujcitSP1"), "Cannot lend, forbidden location %s of exemplar %s".formatted(command.exemplar().getLocation().getId(), command.exemplar()));
        }
    }
}
