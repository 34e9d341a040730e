package cz.sollania.portaro.appserver;

import lombok.NonNull;

/**
 * The transfer of a request or response to or from the appserver failed part way.
 */
public class AppserverTransferException extends RuntimeException {

    public AppserverTransferException(@NonNull String message, Throwable cause) {
        super(message, cause);
    }
}
