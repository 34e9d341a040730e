/*
 * Reports appserver health to the Spring Boot actuator. When the enabled setting is false it
 * answers unknown without asking the monitor; otherwise it answers up or down from the monitor's
 * isHealthy. Both branches add the configured url as a detail.
 */
package cz.sollania.portaro.monitoring.health;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;

/**
 * Health of the appserver as the {@link AppserverHealthMonitor} knows it; unknown when the appserver is switched off
 * in settings.
 */
@RequiredArgsConstructor
public class AppserverHealthIndicator implements HealthIndicator {

    @NonNull private final String appserverUrl;
    @NonNull private final AppserverHealthMonitor appserverHealthMonitor;
    @NonNull private final Provider<@NonNull Boolean> appserverEnabledProvider;

    @Override
    public Health health() {
        // The setting is checked first, so a switched-off appserver sets off no check through the
        // monitor, and the result tells it apart from a down one.
        if (!appserverEnabledProvider.get()) {
            return Health.unknown().withDetail("url", appserverUrl).withDetail("enabled", false).build();
        }
        Health.Builder builder = appserverHealthMonitor.isHealthy() ? Health.up() : Health.down();
        return builder.withDetail("url", appserverUrl).build();
    }
}
