/*
 * Supplies the pause between polling attempts, either constant or growing linearly with each call.
 */
package cz.sollania.portaro.commons.concurrent;

import java.time.Duration;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

public interface PollingStrategy {

    @NonNull Duration getPollInterval();

    @RequiredArgsConstructor(staticName = "of")
    class FixedInterval implements PollingStrategy {

        @NonNull private final Duration pollInterval;

        @Override
        @NonNull public Duration getPollInterval() {
            return this.pollInterval;
        }

    }

    @RequiredArgsConstructor(staticName = "of")
    class IncrementingInterval implements PollingStrategy {

        @NonNull private final Duration incrementDuration;

        private int counter = 1;

        @Override
        @NonNull public Duration getPollInterval() {
            // Multiplies the increment by the call count and then advances it: an increment of 100
            // ms gives 100, 200, 300 ms. The counter never resets for the instance's lifetime.
            return this.incrementDuration.multipliedBy(this.counter++);
        }

    }

}
