package cz.sollania.portaro.monitoring.health;

import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;

/**
 * Heap memory of the JVM: down when less than {@link #MIN_FREE_RATIO} of the maximum heap is left.
 */
public class MemoryHealthIndicator implements HealthIndicator {

    public static final double MIN_FREE_RATIO = 0.05;

    @Override
    public Health health() {
        Runtime runtime = Runtime.getRuntime();
        long max = runtime.maxMemory();
        long used = runtime.totalMemory() - runtime.freeMemory();
        long free = max - used;
        Health.Builder builder = free < max * MIN_FREE_RATIO ? Health.down() : Health.up();
        return builder
                .withDetail("max", max)
                .withDetail("used", used)
                .withDetail("free", free)
                .build();
    }
}
