/*
 * Blocks lending of an exemplar whose location id is outside the set allowed for the current
 * department; when the id is allowed the method returns without effect.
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
public class AllowedLocationLendingChecker implements LendingChecker {

    /**
     * Maps a department to the location ids from which exemplars may be lent; it is looked up on
     * every check, and an empty collection rejects every exemplar.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull ? extends Collection<Integer>> allowedLocationIds;

    @Override
    public void check(@NonNull BasicUser lender, @NonNull Record document, @NonNull Exemplar exemplar,
                      @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        Collection<Integer> allowedLocIds = allowedLocationIds.getOn(ctx);
        if (!allowedLocIds.contains(exemplar.getLocation().getId())) {
            // Throws with a coded message plus a detail text naming the location id and the
            // exemplar, so the lending stops here.
            throw new Sip2HandleException(Texts.ofMessageCoded("SIP2.NelzePujcitSP1"),
                    "Cannot lend, not allowed location %s of exemplar %s"
                            .formatted(exemplar.getLocation().getId(), exemplar)
            );
        }
    }
}
