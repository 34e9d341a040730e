package cz.sollania.portaro.auth;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * The user is logged in, but the way of authentication is not strong enough for the action.
 */
public class InsufficientlyAuthenticatedException extends RuntimeException implements UserFriendlyException {

    @Getter
    @NonNull
    private final Text text;

    public InsufficientlyAuthenticatedException(@NonNull String message, @NonNull Text text) {
        super(message);
        this.text = text;
    }
}
