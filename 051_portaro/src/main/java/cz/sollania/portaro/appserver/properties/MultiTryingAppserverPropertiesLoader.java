package cz.sollania.portaro.appserver.properties;

import cz.sollania.portaro.commons.object.repo.DataAccessException;

import java.time.Duration;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Tries the delegate up to attemptsCount times, waiting attemptsPeriod between the tries, so the
 * program may start before the appserver is up. The last failure is thrown.
 */
@Slf4j
@RequiredArgsConstructor
public class MultiTryingAppserverPropertiesLoader implements AppserverPropertiesLoader {

    @NonNull private final AppserverPropertiesLoader delegate;
    private final int attemptsCount;
    @NonNull private final Duration attemptsPeriod;

    @Override
    public @NonNull AppserverProperties get() {
        int attempts = Math.max(1, attemptsCount);
        for (int attempt = 1; ; attempt++) {
            try {
                return delegate.get();
            } catch (DataAccessException e) {
                if (attempt >= attempts) {
                    throw e;
                }
                log.warn("Appserver properties not loaded (attempt {} of {}), trying again in {}: {}", attempt, attempts, attemptsPeriod, e.getMessage());
                try {
                    Thread.sleep(attemptsPeriod);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }
}
