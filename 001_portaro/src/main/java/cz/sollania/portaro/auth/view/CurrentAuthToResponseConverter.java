package cz.sollania.portaro.auth.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.AuthableUserResponse;
import cz.sollania.portaro.auth.current.CurrentAuthResponse;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.department.DepartmentResponse;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.BasicUserImpl;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

/**
 * Aktualni prihlaseni prevede na odpoved pro klienta. Aktivni uzivatel se nacita znovu, aby
 * odpoved nesla jeho aktualni udaje; prihlaseny uzivatel se uvadi jen pri jednani za jineho.
 * Uzivatele, za ktere lze jednat, nabizi menu (zde zustavaji prazdni).
 */
@RequiredArgsConstructor
public class CurrentAuthToResponseConverter implements Converter<UserAuthentication, CurrentAuthResponse> {

    @NonNull private final CurrentAuthDepartmentsLoader currentAuthReadableDepartmentsLoader;
    @NonNull private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    @NonNull private final Converter<AuthableUser, AuthableUserResponse> authableUserToResponseConverter;
    @NonNull private final UserByBasicUserLoader userLoader;

    @Override
    public CurrentAuthResponse convert(@NonNull UserAuthentication auth) {
        // by his id: the sign-in's copy is a whole user, which the loader would give back as it is
        User activeUser = auth.isEvided() ? userLoader.getUser(new BasicUserImpl(auth.getActiveUser().getId(), null)) : auth.getActiveUser();
        AuthableUser authenticatedUser = auth.getAuthenticatedUser();
        @Nullable AuthableUserResponse authenticatedUserResponse = authenticatedUser.getId().equals(activeUser.getId())
                ? null
                : authableUserToResponseConverter.convert(authenticatedUser);
        return new CurrentAuthResponse(
                auth.isEvided(),
                authableUserToResponseConverter.convert(activeUser),
                auth.getRole(),
                currentAuthReadableDepartmentsLoader.getSubtreesByAuth(auth).stream().map(DepartmentResponse::map).toList(),
                currentAuthEditableDepartmentsLoader.getSubtreesByAuth(auth).stream().map(DepartmentResponse::map).toList(),
                List.of(),
                authenticatedUserResponse
        );
    }
}
