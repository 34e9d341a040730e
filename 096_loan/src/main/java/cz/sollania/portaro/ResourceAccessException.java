package cz.sollania.portaro;

/**
 * Chyba přístupu k prostředku (databázi, appserveru) při čtení nebo zápisu dat.
 */
public class ResourceAccessException extends RuntimeException {

    public ResourceAccessException(String message) {
        super(message);
    }

    public ResourceAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
