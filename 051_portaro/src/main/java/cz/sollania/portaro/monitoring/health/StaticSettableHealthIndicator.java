package cz.sollania.portaro.monitoring.health;

import cz.sollania.portaro.commons.health.HealthSetter;

import lombok.NonNull;

import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;

/**
 * Health set by the code that knows it (e.g. after the database structure update): unknown until
 * set up or down.
 */
public class StaticSettableHealthIndicator implements HealthIndicator, HealthSetter {

    private volatile @NonNull Health health;

    private StaticSettableHealthIndicator(@NonNull Health health) {
        this.health = health;
    }

    public static StaticSettableHealthIndicator initiallyUnknown() {
        return new StaticSettableHealthIndicator(Health.unknown().build());
    }

    public void setUp() {
        health = Health.up().build();
    }

    public void setDown() {
        health = Health.down().build();
    }

    public void setDown(@NonNull Exception e) {
        health = Health.down(e).build();
    }

    @Override
    public Health health() {
        return health;
    }
}
