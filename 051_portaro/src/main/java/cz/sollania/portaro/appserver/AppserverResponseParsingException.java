package cz.sollania.portaro.appserver;

import lombok.NonNull;

/**
 * The appserver answered, but its response could not be read (malformed or unexpected XML).
 */
public class AppserverResponseParsingException extends RuntimeException {

    public AppserverResponseParsingException(@NonNull String message, Throwable cause) {
        super(message, cause);
    }
}
