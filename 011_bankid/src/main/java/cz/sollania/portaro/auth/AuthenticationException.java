/*
 * Unchecked exception for a failed login, pairing the technical message of the exception with a
 * localized Text for the user and an integer severity. Both are exposed through Lombok getters for
 * the UserFriendlyException and SeveritedException contracts.
 */
package cz.sollania.portaro.auth;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;

import lombok.Getter;
import lombok.NonNull;

/**
 * A login failed; carries the message for authors, the text shown to the user and the severity.
 */
public class AuthenticationException extends RuntimeException implements UserFriendlyException, SeveritedException {

    @Getter
    @NonNull
    private final Text text;

    @Getter
    private final int severity;

    public AuthenticationException(@NonNull String message, @NonNull Text text, int severity) {
        super(message);
        this.text = text;
        this.severity = severity;
    }

    /**
     * Same as the first constructor, but keeps the underlying cause for the stack trace.
     */
    public AuthenticationException(@NonNull String message, @NonNull Text text, int severity, Throwable cause) {
        super(message, cause);
        this.text = text;
        this.severity = severity;
    }
}
