package cz.sollania.portaro.appserver;

import lombok.NonNull;

/**
 * The appserver could not be reached (connection refused, unknown host, closed connection).
 */
public class AppserverAccessException extends RuntimeException {

    public AppserverAccessException(@NonNull String message, Throwable cause) {
        super(message, cause);
    }
}
