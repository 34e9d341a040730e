/*
 * Unchecked exception for a rejected email value; the message contains the value itself, while the
 * user-facing text is a fixed native phrase without it.
 */
package cz.sollania.portaro.commons.email;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;

public class InvalidEmailException extends RuntimeException implements UserFriendlyException, SeveritedException {

    public InvalidEmailException(String value) {
        super("Invalid email %s".formatted(value));
    }

    @Override
    public Text getText() {
        return Texts.ofNative("Invalid email");
    }

    @Override
    public int getSeverity() {
        // Fixed severity reported through SeveritedException, the same for every invalid value.
        return 2;
    }

}
