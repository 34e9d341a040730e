/*
 * Blocks lending of an exemplar whose location id is in a per-department collection of forbidden
 * location ids, and signals the refusal by throwing.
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
public class ForbiddenLocationLendingChecker implements LendingChecker
{
    @NonNull
    private final ContextualProvider<Department, @NonNull ? extends Collection<Integer>> forbiddenLocationIds;

    @Override
    public void check(@NonNull BasicUser lender,
                      @NonNull Record document,
                      @NonNull Exemplar exemplar,
                      @NonNull Department ctx,
                      @NonNull UserAuthentication currentAuth)
    {
        final var forbiddenLocIds = forbiddenLocationIds.getOn(ctx);
        // Location ids are Integers here, unlike the String ids used for loan categories, so the
        // provider must supply Integer values for contains to find a match.
        if (forbiddenLocIds.contains(exemplar.getLocation().getId()))
        {
            // The thrown exception pairs a coded user message with a detail string that holds the
            // location id and the exemplar.
            throw new Sip2HandleException(Texts.ofMessageCoded("SIP2.NelzePujcitSP1"),
                    "Cannot lend, forbidden location %s of exemplar %s"
                            .formatted(exemplar.getLocation().getId(), exemplar));
        }
    }
}
