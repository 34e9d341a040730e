/*
 * Signals a failure to reach an external service, optionally with the underlying cause attached.
 */
package cz.sollania.portaro.commons.io;

/**
 * Represents error on accessing external service.
 */
public class ExternalServiceAccessException extends ExternalServiceException {
    public ExternalServiceAccessException(String msg) {
        super(msg);
    }

    public ExternalServiceAccessException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
