/*
 * Calls the action once with the given URL, with no retry or fallback, and always reports itself
 * ready.
 */
package cz.sollania.portaro.commons.io;

import lombok.NonNull;

public class NoopFailoverer implements Failoverer {
    @Override
    public <R> R call(@NonNull String url, @NonNull ExternalServiceCaller<R> action) throws ExternalServiceException {
        return action.call(url);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
