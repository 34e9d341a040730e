package cz.sollania.portaro.appserver;

import cz.sollania.portaro.monitoring.health.AppserverHealthMonitor;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Does not call an appserver that the health monitor knows to be down; a failed call is reported
 * to the monitor.
 */
@RequiredArgsConstructor
public class CircuitBreakingAppserverService implements AppserverService {

    @NonNull private final AppserverService delegate;
    @NonNull private final AppserverHealthMonitor appserverHealthMonitor;

    @Override
    public @NonNull String call(@NonNull XmlAppserverRequest request) {
        if (!appserverHealthMonitor.isHealthy()) {
            throw new AppserverAccessException("Appserver is not available, call %s not sent".formatted(request), null);
        }
        try {
            return delegate.call(request);
        } catch (IllegalStateException | AppserverAccessException e) {
            appserverHealthMonitor.reportFailure(e);
            throw e;
        }
    }
}
