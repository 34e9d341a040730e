/*
 * Makes one call to an external service with an API key and returns a non-null result.
 */
package cz.sollania.portaro.commons.io;

import lombok.NonNull;

public interface ExternalServiceCaller<R> {

    @NonNull
    R call(@NonNull String apiKey) throws ExternalServiceException;
}
