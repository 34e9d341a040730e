/*
 * Decides whether a patron may use self-check in a department. The basic user is first loaded as a
 * full User, then its reader roles on that department must show it is not deleted, not blocked and
 * validly registered, and a department-scoped provider must report self-check enabled for it.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.UseredContextualProvider;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class Sip2PatronValidResolver {

    @NonNull
    private final UseredContextualProvider<Department, @NonNull Boolean> enabledUseredProvider;
    @NonNull
    private final UserByBasicUserLoader userLoader;

    public boolean isPatronValid(Department ctx, BasicUser bu) {
        User user = userLoader.getUser(bu);

        // The && chain short-circuits, so later role checks and the provider call run only while
        // every earlier check passes.
        return !isReaderDeleted(user, ctx)
            && !isReaderBlocked(user, ctx)
            && isReaderRegistrationValid(user, ctx)
            && hasSelfcheckEnabled(user, ctx)
            ;
    }

    private boolean isReaderDeleted(User user, Department ctx) {
        // With several reader roles in ctx, one deleted role is enough to reject the patron.
        return user.roleStreamOn(ReaderRole.class, ctx)
                .anyMatch(ReaderRole::getDeleted);
    }

    private boolean isReaderBlocked(User user, Department ctx) {
        return user.roleStreamOn(ReaderRole.class, ctx)
                .anyMatch(ReaderRole::getBlocked);
    }

    /**
     * A user with no reader role in ctx counts as neither deleted nor blocked, but this check then
     * returns false, so the patron is still rejected.
     */
    private boolean isReaderRegistrationValid(User user, Department ctx) {
        return user.roleStreamOn(ReaderRole.class, ctx)
                .anyMatch(ReaderRole::hasValidRegistration);
    }

    private Boolean hasSelfcheckEnabled(User user, Department ctx) {
        return enabledUseredProvider
                .getOf(user, ctx);
    }

}
