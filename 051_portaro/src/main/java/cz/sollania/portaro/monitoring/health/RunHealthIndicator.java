/*
 * Always reports up, since answering the check shows that the application runs, and adds the root
 * server url as a detail when the provider gives one.
 */
package cz.sollania.portaro.monitoring.health;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;

/**
 * Up while the application runs (it answers this check); tells the server url it is set to.
 */
@RequiredArgsConstructor
public class RunHealthIndicator implements HealthIndicator {

    @NonNull private final Provider<@NullableNotBlank String> rootServerUrlProvider;

    @Override
    public Health health() {
        Health.Builder builder = Health.up();
        try {
            // A failing url provider must not turn the check down; its message goes into the
            // detail instead, as "unknown (message)".
            String url = rootServerUrlProvider.get();
            // A null url, meaning none is set, leaves the url detail out.
            if (url != null) {
                builder.withDetail("url", url);
            }
        } catch (RuntimeException e) {
            builder.withDetail("url", "unknown (%s)".formatted(e.getMessage()));
        }
        return builder.build();
    }
}
