package cz.sollania.portaro.auth;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * The user has no password (no internal login credentials), so it can not be reset or changed.
 */
@Getter
public class UserHasNotAPasswordException extends RuntimeException implements UserFriendlyException {

    @NonNull private final Text text = Texts.ofMessageCodedOrNative("login.UserHasNotAPassword", "Uživatel nemá nastavené heslo.");

    public UserHasNotAPasswordException(String message) {
        super(message);
    }
}
