/*
 * Refuses a lend when the exemplar's loan category id is on the department's forbidden list, read
 * for the command's ctx department; as a LendingChecker it signals refusal only by throwing.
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
public class ForbiddenLoanCategoryLendingChecker implements LendingChecker {
    @NonNull
    private final ContextualProvider<Department, @NonNull ? extends Collection<String>> forbiddenLoanCategoryIds;

    @Override
    public void check(@NonNull InternalLendingCommand command) {
        var forbiddenCategoryIds = this.forbiddenLoanCategoryIds.getOn(command.ctx());
        // Category ids are compared as strings. An empty list lets every exemplar through.
        if (forbiddenCategoryIds.contains(command.exemplar().getLoanCategory().getId())) {
            // The exception carries a coded text for the terminal plus a message naming the
            // category id and the exemplar.
            throw new Sip2HandleException(Texts.ofMessageCoded("SIP2.NelzePujcitSP2"), "Cannot lend, forbidden loan category %s of exemplar %s".formatted(command.exemplar().getLoanCategory().getId(), command.exemplar()));
        }
    }
}
