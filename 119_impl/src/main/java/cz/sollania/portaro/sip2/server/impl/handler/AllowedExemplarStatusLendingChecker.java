/*
 * A lending check that lets a command through only when the exemplar's current status id is among
 * the ids allowed for the command's department context. Any other status stops the lending with a
 * SIP2 handling exception.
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
public class AllowedExemplarStatusLendingChecker implements LendingChecker {

    /**
     * Supplies the status ids that allow lending for each department. An empty collection makes
     * every command fail.
     */
    @NonNull private final ContextualProvider<Department, @NonNull ? extends Collection<Integer>> allowedExemplarStatusIdsProvider;

    @Override
    public void check(@NonNull InternalLendingCommand command) {
        // The allowed ids are read again for every command, using that command's own context.
        Collection<Integer> allowedExemplarStatusIds = allowedExemplarStatusIdsProvider.getOn(command.ctx());
        if(allowedExemplarStatusIds.contains(command.exemplar().getStatus().getId())) {
            return;
        }
        // The exception carries a coded, localizable message together with an English detail that
        // names the rejected status id and the exemplar.
        throw new Sip2HandleException(
                Texts.ofMessageCoded("SIP2.NelzePujcitSP4"),
                "Cannot lend, not allowed exemplar status %s of exemplar %s".formatted(command.exemplar().getStatus().getId(), command.exemplar())
        );
    }
}
