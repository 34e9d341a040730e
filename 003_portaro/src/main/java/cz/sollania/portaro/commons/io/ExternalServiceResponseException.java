/*
 * A separate ExternalServiceException subtype that callers can catch on its own; it carries only a
 * message and an optional cause.
 */
package cz.sollania.portaro.commons.io;

public class ExternalServiceResponseException extends ExternalServiceException {
    public ExternalServiceResponseException(String msg) {
        super(msg);
    }

    public ExternalServiceResponseException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
