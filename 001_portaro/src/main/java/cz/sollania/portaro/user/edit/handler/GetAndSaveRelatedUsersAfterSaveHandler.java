package cz.sollania.portaro.user.edit.handler;

import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.RelatedUsersToSaveRequestsConverter;
import cz.sollania.portaro.user.edit.command.UserSaveCommand;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Saves again the users related to the saved user (his families, a family's members), so that
 * what the save of one of them derives from the others is stored for all. They are saved as the
 * program's own user: a reader saving himself may not edit his family or its other members.
 */
@RequiredArgsConstructor
public class GetAndSaveRelatedUsersAfterSaveHandler implements AfterSaveHandler<User> {

    @NonNull private final RelatedUsersToSaveRequestsConverter relatedUsersToSaveRequestsConverter;
    @NonNull private final Saver<UserSaveCommand<?>, User> userSaver;
    @NonNull private final SideThreadAuthenticationIsolator authIsolator;

    @Override
    public void handle(@NonNull User savedUser, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, boolean creation) {
        authIsolator.doAuthenticated(ctx, auth -> relatedUsersToSaveRequestsConverter.convert(savedUser, ctx, auth).forEach(userSaver::save));
    }
}
