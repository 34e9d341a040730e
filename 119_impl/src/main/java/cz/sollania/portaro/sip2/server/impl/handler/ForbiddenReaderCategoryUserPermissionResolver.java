/*
 * Decides whether a library user may be handled in a given department. It reads that department's
 * set of forbidden reader category ids and allows at once when the set is empty. Otherwise it
 * loads the full user and forbids when any of the user's reader roles in that department carries a
 * category whose id is in the set.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.Collection;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ForbiddenReaderCategoryUserPermissionResolver implements PermissionResolver<BasicUser> {

    @NonNull
    private final ContextualProvider<Department, @NonNull ? extends Collection<String>> forbiddenReaderCategoryIds;
    @NonNull
    private final UserByBasicUserLoader userLoader;

    @Override
    public PermissionResult can(UserAuthentication auth, Department ctx, BasicUser subjectUser) {
        var forbiddenCatIds = forbiddenReaderCategoryIds.getOn(ctx);
        // An empty set returns before the user is loaded, so departments with nothing configured
        // never pay for the user lookup.
        if (forbiddenCatIds.isEmpty()) {
            return PermissionResult.allow();
        }
        User user = userLoader.getUser(subjectUser);
        if (hasForbiddenCategory(user, forbiddenCatIds, ctx)) {
            // The denial text has a message code with a native fallback, so it still reads
            // sensibly when the code has no translation.
            return PermissionResult.forbid(Texts.ofMessageCodedOrNative("SIP2.User1", "Nepovolená kategorie čtenáře"));
        }
        return PermissionResult.allow();
    }

    private boolean hasForbiddenCategory(User user, Collection<String> forbiddenCatIds, @NonNull Department ctx) {
        // Only reader roles scoped to this department are checked, so a user with no reader role
        // here, or only allowed categories, falls through to allow.
        return user.roleStreamOn(ReaderRole.class, ctx)
                .map(ReaderRole::getReaderCategory)
                .map(Identified::getId)
                .anyMatch(forbiddenCatIds::contains);
    }

}
