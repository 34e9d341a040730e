/*
 * Runs after every save, whether or not the save created the user, because the creation flag is
 * not read. The provider gives the full registration reader category for the department. If the
 * department has none, the handler does nothing. Otherwise, a user with at least one reader role
 * of that category gets the internet services forbidden preference set to true. The preference is
 * saved only when its effective value is not already true.
 */
package cz.sollania.portaro.user.edit.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import cz.sollania.portaro.userpreferences.UserPrefAccessor;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A saved reader with a reader account of the full registration category gets the internet
 * services forbidden (user preference), unless they are already forbidden.
 */
@RequiredArgsConstructor
public class FullRegistrationReaderForbiddenInternetServicesAfterSaveHandler implements AfterSaveHandler<User> {

    @NonNull private final ContextualProvider<Department, ReaderCategory> fullRegistrationReaderCategoryProvider;
    @NonNull private final UserPrefAccessor userPrefAccessor;

    @Override
    public void handle(@NonNull User savedUser, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, boolean creation) {
        // The category can differ between departments, so it is looked up in the department (ctx)
        // given to handle.
        ReaderCategory fullRegistrationCategory = fullRegistrationReaderCategoryProvider.getOn(ctx);
        if (fullRegistrationCategory == null) {
            return;
        }
        // A single reader role of this category is enough; the user's other reader roles do not
        // matter.
        boolean fullRegistrationReader = savedUser.roleStream(ReaderRole.class)
                .anyMatch(readerRole -> fullRegistrationCategory.equals(readerRole.getReaderCategory()));
        // Boolean.TRUE.equals treats both null and false as "not forbidden". The check reads the
        // effective value in ctx, but the save writes the preference on the user with no
        // department. For example, an effective value of false leads to saving true.
        if (fullRegistrationReader && !Boolean.TRUE.equals(userPrefAccessor.getEffectiveValue(UserPrefAccessor.INTERNET_SERVICES_FORBIDDEN, savedUser, ctx))) {
            userPrefAccessor.save(UserPrefAccessor.INTERNET_SERVICES_FORBIDDEN, savedUser, true);
        }
    }
}
