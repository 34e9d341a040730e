/*
 * Refuses a user whose reader role in the context department has a category listed in a
 * per-department set of forbidden reader category ids. The full user is loaded from the basic user
 * only when that set is not empty. Each reader role's category id is then tested against the set.
 */
package cz.sollania.portaro.sip2.handler;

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
public class ForbiddenReaderCategoryUserPermissionResolver implements PermissionResolver<BasicUser>
{
    @NonNull
    private final ContextualProvider<Department, @NonNull ? extends Collection<String>> forbiddenReaderCategoryIds;

    @NonNull
    private final UserByBasicUserLoader userLoader;

    @Override
    public PermissionResult can(UserAuthentication auth, Department ctx, BasicUser subjectUser)
    {
        final var forbiddenCatIds = forbiddenReaderCategoryIds.getOn(ctx);
        // Returning early here skips loading the user at all when nothing is forbidden.
        if (forbiddenCatIds.isEmpty())
        {
            return PermissionResult.allow();
        }

        final var user = userLoader.getUser(subjectUser);

        // A user with no reader role in this department has no categories to match, so they are
        // allowed.
        if (!hasForbiddenCategory(user, forbiddenCatIds, ctx))
        {
            return PermissionResult.allow();
        }
        else
        {
            return PermissionResult.forbidden(Texts
                    .ofMessageCodedOrNative("SIP2.User1", "Nepovolená kategorie čtenáře"));
        }
    }

    private boolean hasForbiddenCategory(User user, Collection<String> forbiddenCatIds, @NonNull Department ctx)
    {
        // Only ReaderRole roles scoped to ctx are examined, and one matching category among
        // several roles is enough to forbid the user.
        return user.roleStreamOn(ReaderRole.class, ctx)
                .map(ReaderRole::getReaderCategory)
                .map(Identified::getId)
                .anyMatch(forbiddenCatIds::contains);
    }
}
