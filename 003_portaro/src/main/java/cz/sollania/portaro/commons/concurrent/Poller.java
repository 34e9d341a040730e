/*
 * Calls a matcher repeatedly until it yields a value or the maximum wait has passed, pausing
 * between attempts for intervals taken from a PollingStrategy. Instances come only from the two
 * factories, each creating its own strategy, and because the incrementing strategy keeps a
 * counter, pauses keep growing across waitFor calls on the same Poller.
 */
package cz.sollania.portaro.commons.concurrent;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import static java.lang.System.nanoTime;
import static lombok.AccessLevel.PRIVATE;

@Slf4j
@RequiredArgsConstructor(access = PRIVATE)
public class Poller {

    @NonNull private final Duration maxWait;
    @NonNull private final PollingStrategy pollingStrategy;

    public static Poller ofFixedInterval(@NonNull Duration maxWait, @NonNull Duration pollInterval) {
        return new Poller(maxWait, PollingStrategy.FixedInterval.of(pollInterval));
    }

    public static Poller ofIncrementingInterval(@NonNull Duration maxWait, @NonNull Duration pollIncrementInterval) {
        return new Poller(maxWait, PollingStrategy.IncrementingInterval.of(pollIncrementInterval));
    }

    @SneakyThrows
    public <E> Optional<E> waitFor(@NonNull Supplier<Optional<E>> matcher) {
        final long start = nanoTime();
        while (true) {
            // Elapsed time comes from nanoTime, so wall-clock changes do not affect it; a zero
            // maxWait returns empty before the matcher is ever called.
            if (!maxWait.minus(Duration.ofNanos(nanoTime() - start)).isPositive()) {
                return Optional.empty();
            }
            final var matchingMessage = matcher.get();
            if (matchingMessage.isPresent()) {
                return matchingMessage;
            }
            final var sleepInterval = pollingStrategy.getPollInterval();
            log.debug("Will sleep for {}", sleepInterval);
            // The pause is truncated to whole milliseconds and may run past the deadline, after
            // which the next check returns empty; an InterruptedException escapes unchecked
            // through SneakyThrows.
            TimeUnit.MILLISECONDS.sleep(sleepInterval.toMillis());
        }
    }

}
