package cz.sollania.portaro.user;

import cz.sollania.portaro.auth.AuthenticationSetter;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.edit.request.UserSaveRequest;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * A Saver decorator that passes the request to its delegate. When the saved user is the
 * authenticated active user, it then installs a new authentication built from the updated user, so
 * the session reflects the saved data.
 */
@RequiredArgsConstructor public class ReauthenticatingUserSaver implements Saver<UserSaveRequest<?>> {

    @NonNull private final AuthenticationSetter authenticationHolder;
    @NonNull private final Saver<UserSaveRequest<?>> delegate;

    @Override
    public void save(UserSaveRequest<?> userSaveRequest) {
        final UserAuthentication originalAuth = userSaveRequest.currentAuth();
        final User activeUser = originalAuth.getActiveUser();
        // Decided from ids before the save, using the request's user and the request's own
        // authentication, not from any global state.
        final boolean selfPersisting = userSaveRequest.user().getId().equals(activeUser.getId());

        // The save comes first, so if the delegate throws, the existing authentication is left
        // untouched.
        this.delegate.save(userSaveRequest);

        if (selfPersisting) {
            final StaticSuccessAuthentication newAuthentication = createNewAuthentication(originalAuth, userSaveRequest.user(), userSaveRequest.currentDepartment());
            // The rebuilt authentication is wrapped as the only member of a composite before it
            // replaces the current one.
            final CompositeSuccessAuthentication auth = CompositeSuccessAuthentication.ofSingle(newAuthentication);
            this.authenticationHolder.setAuthentication(auth);
        }
    }

    private StaticSuccessAuthentication createNewAuthentication(final UserAuthentication originalAuth, final User updatedUser, @NonNull final Department ctx) {
        // Roles from the old authentication and from the updated user are merged, so a save can
        // add authorities but never removes any; e.g. old {A} and updated {A, B} give {A, B}.
        final Set<? extends GrantedAuthority> updatedAuthorities = Stream.concat(originalAuth.getRole().stream(), updatedUser.getRole().stream())
                                               .map(SimpleGrantedAuthority::new)
                                               .collect(Collectors.toSet());
        // An authenticity of NONE or worse is raised to OF_NEWLY_REGISTERED, so a user who
        // registers themselves ends up authenticated; any better authenticity is kept as it was.
        final Authenticity updatedAuthenticity = originalAuth.getAuthenticity().isEqualOrWorseThan(Authenticity.NONE)
                ? Authenticity.OF_NEWLY_REGISTERED : originalAuth.getAuthenticity(); // TODO i guess except of system? (would be auth by user) or any admin? (what if editor-that-is-logged-in-for-user)?
        return StaticSuccessAuthentication.authenticated(updatedUser, updatedAuthorities, updatedAuthenticity, ctx);
    }

}
