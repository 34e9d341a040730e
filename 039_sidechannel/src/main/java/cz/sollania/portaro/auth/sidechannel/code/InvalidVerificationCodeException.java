/*
 * Unchecked exception for a rejected verification code. It carries a Czech user-facing text and an
 * English log message, and its annotation marks it for debug-level logging.
 */
package cz.sollania.portaro.auth.sidechannel.code;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.logging.LogOnlyAsDebug;

import lombok.Getter;

@Getter
@LogOnlyAsDebug
public class InvalidVerificationCodeException extends RuntimeException implements UserFriendlyException {

    /**
     * Exposed through the Lombok getter as the text shown to the user.
     */
    private final Text text = Texts.ofNative("Kód je neplatný");

    public InvalidVerificationCodeException() {
        super("Entered code does not exist or is too old or is invalid");
    }
}
