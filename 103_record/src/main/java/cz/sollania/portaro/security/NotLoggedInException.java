package cz.sollania.portaro.security;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * The action needs a logged-in user, but the request is anonymous.
 */
public class NotLoggedInException extends RuntimeException implements UserFriendlyException {

    @Getter
    @NonNull
    private final Text text;

    public NotLoggedInException(@NonNull String message, @NonNull Text text) {
        super(message);
        this.text = text;
    }

    /**
     * @throws NotLoggedInException when the condition does not hold
     */
    public static void throwIfNot(boolean condition, @NonNull String message, @NonNull Text text) throws NotLoggedInException {
        if (!condition) {
            throw new NotLoggedInException(message, text);
        }
    }
}
