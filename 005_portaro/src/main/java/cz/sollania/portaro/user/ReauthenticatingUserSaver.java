package cz.sollania.portaro.user;

import cz.sollania.portaro.auth.AuthenticationSetter;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.auth.switchuser.SwitchedUserAuthenticator;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.edit.command.UserSaveCommand;
import cz.sollania.portaro.user.role.admin.AdministratorRole;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.TransientSecurityContext;

@RequiredArgsConstructor
public class ReauthenticatingUserSaver implements Saver<UserSaveCommand<?>, User> {

    @NonNull
    private final AuthenticationSetter authenticationHolder;
    @NonNull
    private final Saver<UserSaveCommand<?>, User> delegate;

    @NonNull
    @Override
    public User save(@NonNull UserSaveCommand<?> userSaveCommand) {
        UserAuthentication originalAuth = userSaveCommand.currentAuth();
        BasicUser activeUser = originalAuth.getActiveUser();
        // Compared before delegating, so the check uses the user as submitted rather than the
        // saved result.
        boolean selfPersisting = userSaveCommand.user().equals(activeUser);
        User saved = delegate.save(userSaveCommand);
        // the logged-in user saved himself, so his authentication is refreshed with the updated data;
        // a request filter's sign-in (HTTP Basic, token) signs in its request only, so it is not refreshed into the session
        if (selfPersisting && !(SecurityContextHolder.getContext() instanceof TransientSecurityContext)) {
            StaticSuccessAuthentication newAuthentication = createNewAuthentication(originalAuth, saved, userSaveCommand.ctx());
            authenticationHolder.setAuthentication(SwitchedUserAuthenticator.refreshed(originalAuth, newAuthentication));
        }
        return saved;
    }

    private StaticSuccessAuthentication createNewAuthentication(UserAuthentication originalAuth, User updatedUser, @NonNull Department ctx) {
        // Roles are the union of the old session roles and the saved user's roles, so saving never
        // removes a role from the current session; duplicates collapse in the set.
        Set<? extends GrantedAuthority> updatedAuthorities = Stream.concat(originalAuth.getRole().stream(), updatedUser.getRole().stream()).map(SimpleGrantedAuthority::new).collect(Collectors.toSet());
        // The administrator role is given at the sign-in (by the user name), the saved user's rows do not hold it: it is kept as the session's roles are
        originalAuth.getActiveUser().roleStream(AdministratorRole.class).filter(role -> !updatedUser.hasRole(AdministratorRole.class)).forEach(updatedUser::addUserRole);
        // A session at NONE or worse is raised to OF_NEWLY_REGISTERED, so a self-registration ends
        // up logged in; otherwise the original authenticity is kept.
        Authenticity updatedAuthenticity = originalAuth.getAuthenticity().isEqualOrWorseThan(Authenticity.NONE) ? Authenticity.OF_NEWLY_REGISTERED : originalAuth.getAuthenticity();
        return StaticSuccessAuthentication.authenticated(updatedUser, updatedAuthorities, updatedAuthenticity, ctx);
    }

}
