/*
 * Builds the client response for a signed-in user from the id, text, evided flag, roles and rid of
 * a full User. When the source is not a User already, the user loader supplies one.
 */
package cz.sollania.portaro.auth.view;

import cz.sollania.portaro.auth.current.AuthableUserResponse;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Uzivatele prihlaseni prevede na odpoved pro klienta; neni-li to cely uzivatel, nacte ho.
 */
@RequiredArgsConstructor
public class AuthableUserToResponseConverter implements Converter<AuthableUser, AuthableUserResponse> {

    @NonNull private final UserByBasicUserLoader userLoader;

    @Override
    public AuthableUserResponse convert(@NonNull AuthableUser source) {
        // CurrentAuthToResponseConverter passes its already loaded active user here, and this
        // check keeps that user from being loaded a second time.
        User user = source instanceof User fullUser ? fullUser : userLoader.getUser(source);
        return new AuthableUserResponse(user.getId(), user.getText(), user.isEvided(), user.getRole(), user.getRid());
    }
}
