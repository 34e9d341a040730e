package cz.sollania.portaro.appserver;

import lombok.NonNull;

/**
 * The appserver did not answer in time.
 */
public class AppserverResponseTimeoutException extends RuntimeException {

    public AppserverResponseTimeoutException(@NonNull String message, Throwable cause) {
        super(message, cause);
    }
}
