/*
 * An unchecked exception for invalid mail input that pairs a technical message with a localized
 * Text that can be shown to the user through UserFriendlyException.
 */
package cz.sollania.portaro.commons.mail;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.logging.LogOnlyAsDebug;

import lombok.NonNull;

@LogOnlyAsDebug
public class IncorrectMailInputException extends RuntimeException implements UserFriendlyException {

    @NonNull
    private final Text text;

    public IncorrectMailInputException(@NonNull String message, @NonNull Text text) {
        super(message);
        this.text = text;
    }

    public static void throwIf(
            boolean condition,
            @NonNull String message,
            @NonNull Text text
    ) {
        // This lets validation read as a single call, and a false condition does nothing.
        if (condition) throw new IncorrectMailInputException(message, text);
    }

    @Override
    @NonNull
    public Text getText() {
        return this.text;
    }

}
