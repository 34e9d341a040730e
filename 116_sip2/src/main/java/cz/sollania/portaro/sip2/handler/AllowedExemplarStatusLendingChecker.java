/*
 * Rejects a lending when the exemplar's status id is not among the ids allowed for the current
 * department, and otherwise returns without any effect. As one LendingChecker it can run alone or
 * inside a composite of checkers.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import java.util.Collection;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AllowedExemplarStatusLendingChecker implements LendingChecker {

    /**
     * Yields, per department, the status ids for which lending is allowed; it is consulted on
     * every check, and an empty collection makes every exemplar fail.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull ? extends Collection<Integer>> allowedExemplarStatusIdsProvider;

    @Override
    public void check(@NonNull BasicUser lender, @NonNull Record document, @NonNull Exemplar exemplar,
                      @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        Collection<Integer> allowedExemplarStatusIds = allowedExemplarStatusIdsProvider.getOn(ctx);
        if (!allowedExemplarStatusIds.contains(exemplar.getStatus().getId())) {
            // Pairs a coded message with an English detail naming the rejected status id and the
            // exemplar, and the throw stops the lending at this point.
            throw new Sip2HandleException(Texts.ofMessageCoded("SIP2.NelzePujcitSP4"),
                    "Cannot lend, not allowed exemplar status %s of exemplar %s"
                            .formatted(exemplar.getStatus().getId(), exemplar)
            );
        }
    }
}
