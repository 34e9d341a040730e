/*
 * Unchecked exception that carries an appserver's error number together with a localized text.
 */
package cz.sollania.portaro.appserver;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * The appserver answered with an error (error number and message).
 */
@Getter
public class AppserverErrorResponseException extends RuntimeException implements UserFriendlyException {

    private final int errorNumber;
    @NonNull private final Text text;

    public AppserverErrorResponseException(int errorNumber, @NonNull String errorMessage, @NonNull Text text) {
        // The technical message joins the number and the raw message: for example, 3 and "Locked"
        // give "Appserver error 3: Locked". The Text is kept separately for display.
        super("Appserver error %s: %s".formatted(errorNumber, errorMessage));
        this.errorNumber = errorNumber;
        this.text = text;
    }
}
