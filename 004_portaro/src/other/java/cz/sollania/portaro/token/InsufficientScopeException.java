/*
 * Unchecked exception for a token that lacks a required scope. It carries a detailed technical
 * message and a separate user-facing Text, and TemporalToken.assertScope throws it.
 */
package cz.sollania.portaro.token;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.logging.LogOnlyAsDebug;

import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;

/**
 * Cannot perform action specified by token because token doesnt provide required scope/permission
 */
@LogOnlyAsDebug
public class InsufficientScopeException extends RuntimeException implements UserFriendlyException {

    @Getter
    @NonNull
    private final Text text;

    public InsufficientScopeException(@NonNull String message, @NonNull Text text) {
        super(message);
        // A null text fails here, at construction.
        this.text = Objects.requireNonNull(text);
    }

}
