/*
 * Exception that carries a localized text for the user besides the technical message.
 */
package cz.sollania.portaro.auth.external;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * The user cancelled the login at an external identity provider.
 */
public class ExternalAuthenticationCancelException extends RuntimeException implements UserFriendlyException {

    /**
     * Returned through the UserFriendlyException getter for the user to see. The message passed to
     * super is kept as the technical message.
     */
    @Getter
    @NonNull
    private final Text text;

    public ExternalAuthenticationCancelException(@NonNull String message, @NonNull Text text) {
        super(message);
        this.text = text;
    }
}
