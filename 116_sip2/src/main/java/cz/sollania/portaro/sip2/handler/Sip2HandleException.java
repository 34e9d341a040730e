/*
 * Runtime exception for SIP2 handling that carries a localizable screen message for the terminal
 * alongside the usual message and cause. The four constructors cover each combination of an
 * optional message and an optional cause, and the screen text is required in each one.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.commons.localization.Text;

import lombok.Getter;
import lombok.NonNull;

public class Sip2HandleException extends RuntimeException {

    @NonNull
    @Getter
    private final Text screenMessage;

    public Sip2HandleException(@NonNull Text screenMessage, @NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
        this.screenMessage = screenMessage;
    }

    public Sip2HandleException(@NonNull Text screenMessage, @NonNull String message) {
        super(message);
        this.screenMessage = screenMessage;
    }

    public Sip2HandleException(@NonNull Text screenMessage, @NonNull Throwable cause) {
        super(cause);
        this.screenMessage = screenMessage;
    }

    public Sip2HandleException(@NonNull Text screenMessage) {
        this.screenMessage = screenMessage;
    }
}
