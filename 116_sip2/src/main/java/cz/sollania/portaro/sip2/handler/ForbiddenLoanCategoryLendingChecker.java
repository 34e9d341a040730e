/*
 * Blocks lending of an exemplar whose loan category id is in a per-department collection of
 * forbidden ids, and signals the refusal by throwing rather than by returning a result.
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
public class ForbiddenLoanCategoryLendingChecker implements LendingChecker
{
    @NonNull
    private final ContextualProvider<Department, @NonNull ? extends Collection<String>> forbiddenLoanCategoryIds;

    @Override
    public void check(@NonNull BasicUser lender,
                      @NonNull Record document,
                      @NonNull Exemplar exemplar,
                      @NonNull Department ctx,
                      @NonNull UserAuthentication currentAuth)
    {
        // An empty collection forbids nothing, so every exemplar passes the check.
        final var forbiddenCategoryIds = forbiddenLoanCategoryIds.getOn(ctx);
        if (forbiddenCategoryIds.contains(exemplar.getLoanCategory().getId()))
        {
            // The exception carries a message code for the text shown to the user and a separate
            // English detail naming the category id and the exemplar.
            throw new Sip2HandleException(Texts.ofMessageCoded("SIP2.NelzePujcitSP2"),
                    "Cannot lend, forbidden loan category %s of exemplar %s"
                            .formatted(exemplar.getLoanCategory().getId(), exemplar));
        }
    }
}
