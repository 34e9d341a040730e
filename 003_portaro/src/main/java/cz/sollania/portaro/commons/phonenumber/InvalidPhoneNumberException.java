/*
 * Unchecked exception for a phone number that fails validation; the technical message includes the
 * rejected value, while getText gives users a fixed native text without it.
 */
package cz.sollania.portaro.commons.phonenumber;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;

public class InvalidPhoneNumberException extends RuntimeException implements UserFriendlyException, SeveritedException {

    public InvalidPhoneNumberException(String value) {
        super("Invalid phone number %s".formatted(value));
    }

    @Override
    public Text getText() {
        return Texts.ofNative("Invalid phone number");
    }

    @Override
    public int getSeverity() {
        // Fixed severity shared by every instance, whatever value was rejected.
        return 2;
    }

}
