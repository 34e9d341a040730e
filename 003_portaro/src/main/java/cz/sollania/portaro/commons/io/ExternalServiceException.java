package cz.sollania.portaro.commons.io;

/**
 * Represents error in communication with external service.
 */
public class ExternalServiceException extends RuntimeException {

    public ExternalServiceException(String msg) {
        super(msg);
    }

    public ExternalServiceException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
