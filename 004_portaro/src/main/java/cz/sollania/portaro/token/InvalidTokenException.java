/*
 * Unchecked exception for a token that cannot be used. Its message gets the "Invalid token: "
 * prefix, and its user-facing Text is the same fixed text for every instance.
 */
package cz.sollania.portaro.token;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * Token is not valid
 */
public class InvalidTokenException extends RuntimeException implements UserFriendlyException {

    @Getter
    @NonNull
    private final Text text = Texts.ofNative("Neplatný token");

    /**
     * Builds the message from the cause's message, so a null cause throws NullPointerException
     * here.
     */
    public InvalidTokenException(Throwable cause) {
        super("Invalid token: %s".formatted(cause.getMessage()), cause);
    }

    public InvalidTokenException(String message) {
        super("Invalid token: %s".formatted(message));
    }

}
