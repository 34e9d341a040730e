/*
 * The contract for running an action on a URL through interchangeable mirrors: call runs it, and
 * isReady tells whether any mirror can be tried now.
 */
package cz.sollania.portaro.commons.io;

import java.time.Duration;

import lombok.NonNull;
import lombok.experimental.StandardException;

public interface Failoverer {

    <R> R call(@NonNull String url, @NonNull ExternalServiceCaller<R> action) throws ExternalServiceException;

    @SuppressWarnings("Since5")
    boolean isReady();

    /**
     * A mirror's replacement URL and how long it is skipped after a failure.
     */
    record SourceSpec(@NonNull String url, @SuppressWarnings("Since15") @NonNull Duration tryAfter) {}

    /**
     * As an access exception subtype, it is also caught by handlers written for
     * ExternalServiceAccessException.
     */
    @StandardException
    class NoFailoverMirrorException extends ExternalServiceAccessException {
    }
}
