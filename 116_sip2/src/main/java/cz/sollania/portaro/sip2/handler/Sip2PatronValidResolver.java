/*
 * Decides whether a patron may use self-check in a department. It loads the full user from the
 * basic user, then requires that no reader role on the department is deleted or blocked, that at
 * least one has a valid registration, and that the injected provider reports self-check enabled.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.UseredContextualProvider;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Tests whether patron is allowed to self-check
 */
@AllArgsConstructor
public class Sip2PatronValidResolver {

    @NonNull
    private final UseredContextualProvider<Department, @NonNull Boolean> enabledUseredProvider;

    @NonNull
    private final UserByBasicUserLoader userLoader;

    /**
     * Tests whether the reader is not deleted nor blocked, has a valid registration
     * and has self-check enabled
     */
    public boolean isPatronValid(Department ctx, BasicUser bu) {
        var user = userLoader.getUser(bu);
        // The && chain short-circuits, so the self-check provider is consulted only when the role
        // checks pass. A user with no reader role on ctx is neither deleted nor blocked but has no
        // valid registration, so the result is false.
        return !isReaderDeleted(user, ctx) &&
                !isReaderBlocked(user, ctx) &&
                isReaderRegistrationValid(user, ctx) &&
                hasSelfcheckEnabled(user, ctx);
    }

    private boolean isReaderDeleted(User user, Department ctx) {
        // Uses anyMatch, so a single deleted reader role on the department is enough to count as
        // deleted.
        return user.roleStreamOn(ReaderRole.class, ctx).anyMatch(ReaderRole::getDeleted);
    }

    private boolean isReaderBlocked(User user, Department ctx) {
        return user.roleStreamOn(ReaderRole.class, ctx).anyMatch(ReaderRole::getBlocked);
    }

    private boolean isReaderRegistrationValid(User user, Department ctx) {
        // Uses anyMatch, so one reader role with a valid registration suffices even if others are
        // expired.
        return user.roleStreamOn(ReaderRole.class, ctx).anyMatch(ReaderRole::hasValidRegistration);
    }

    private Boolean hasSelfcheckEnabled(User user, Department ctx) {
        return enabledUseredProvider.getOf(user, ctx);
    }
}
