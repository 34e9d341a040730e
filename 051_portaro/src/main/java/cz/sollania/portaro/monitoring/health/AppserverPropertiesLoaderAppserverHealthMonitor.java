/*
 * Judges appserver health by calling the properties loader: a successful call means healthy, any
 * RuntimeException means not. isHealthy keeps its result for CHECK_PERIOD and is synchronized, so
 * callers at the same time start at most one check. reportFailure clears lastCheck so that the
 * next isHealthy checks again; before any check the state is not healthy.
 */
package cz.sollania.portaro.monitoring.health;

import cz.sollania.portaro.appserver.properties.AppserverPropertiesLoader;

import java.time.Duration;
import java.time.Instant;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * The appserver is healthy when it gives its properties. The result of a check holds for
 * CHECK_PERIOD; a reported failure drops it.
 */
@Slf4j
public class AppserverPropertiesLoaderAppserverHealthMonitor implements AppserverHealthMonitor {

    public static final Duration CHECK_PERIOD = Duration.ofSeconds(10);

    @NonNull private final AppserverPropertiesLoader appserverPropertiesLoader;
    private volatile boolean healthy = false;
    private volatile @Nullable Instant lastCheck = null;

    public AppserverPropertiesLoaderAppserverHealthMonitor(@NonNull AppserverPropertiesLoader appserverPropertiesLoader) {
        this.appserverPropertiesLoader = appserverPropertiesLoader;
    }

    @Override
    public synchronized boolean isHealthy() {
        Instant now = Instant.now();
        // Checks when nothing has been checked yet or the last check is older than the period. For
        // example, after a check at 12:00:00 a call at 12:00:10 reuses the result and one at
        // 12:00:11 checks again.
        if (lastCheck == null || lastCheck.plus(CHECK_PERIOD).isBefore(now)) {
            try {
                appserverPropertiesLoader.get();
                healthy = true;
            } catch (RuntimeException e) {
                // Warns only on the first check or on a change from healthy, so a lasting outage
                // is logged once and not every period.
                if (healthy || lastCheck == null) {
                    log.warn("Appserver is not healthy: {}", e.getMessage());
                }
                healthy = false;
            }
            // Set after success and failure alike, so an appserver that is down is also asked at
            // most once per period.
            lastCheck = now;
        }
        return healthy;
    }

    @Override
    public void reportFailure(Exception e) {
        log.debug("Appserver call failed, appserver health will be checked again", e);
        // A null lastCheck makes the next isHealthy check whatever the period; healthy keeps its
        // old value until that check.
        lastCheck = null;
    }
}
