/*
 * Unchecked exception for a failed conversion, with a message and optionally the underlying cause.
 */
package cz.sollania.portaro.commons.convert;

/**
 * Hodnotu nelze převést na cílový typ.
 */
public class ConversionException extends RuntimeException {

    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
