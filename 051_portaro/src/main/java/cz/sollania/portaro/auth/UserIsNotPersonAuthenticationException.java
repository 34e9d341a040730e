package cz.sollania.portaro.auth;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;

import lombok.Getter;
import lombok.NonNull;

/**
 * The login found a user, but the way of login is only for persons (not for institutions, software
 * and other users).
 */
public class UserIsNotPersonAuthenticationException extends RuntimeException implements UserFriendlyException, SeveritedException {

    @Getter
    @NonNull
    private final Text text;

    @Getter
    private final int severity;

    public UserIsNotPersonAuthenticationException() {
        this("User is not person", Texts.ofNative("Uživatel není fyzickou osobou"), SEVERITY_WARNING);
    }

    public UserIsNotPersonAuthenticationException(@NonNull String message, @NonNull Text text, int severity) {
        super(message);
        this.text = text;
        this.severity = severity;
    }
}
