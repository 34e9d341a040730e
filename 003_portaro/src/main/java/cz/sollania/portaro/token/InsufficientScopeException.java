/*
 * Unchecked exception for an insufficient scope, carrying a technical message for the exception
 * itself and a separate localized Text, exposed through the generated getter, for users.
 */
package cz.sollania.portaro.token;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.logging.LogOnlyAsDebug;

import lombok.Getter;
import lombok.NonNull;

@LogOnlyAsDebug
@Getter
public class InsufficientScopeException extends RuntimeException implements UserFriendlyException {

    @NonNull
    private final Text text;

    public InsufficientScopeException(@NonNull String message, @NonNull Text text) {
        super(message);
        this.text = text;
    }

}
