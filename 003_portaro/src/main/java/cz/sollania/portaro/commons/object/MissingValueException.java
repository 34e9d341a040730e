package cz.sollania.portaro.commons.object;

/**
 * Jedna se o chybu v kodu, kdy je chtena hodnota, ktera nebyla nastavena nebo vytvorena.
 * Tuto chybu je nutne opravit v kodu.
 */
public class MissingValueException extends RuntimeException {

    public MissingValueException() {
    }

    public MissingValueException(String message) {
        super(message);
    }

    /**
     * Takes the cause's message; a null cause gives a null message.
     */
    public MissingValueException(Throwable cause) {
        this(cause != null ? cause.getMessage() : null, cause);
    }

    public MissingValueException(String message, Throwable cause) {
        super(message);
        // initCause is called only for a non-null cause, because it allows a single call.
        if(cause != null) {
            super.initCause(cause);
        }
    }

}
