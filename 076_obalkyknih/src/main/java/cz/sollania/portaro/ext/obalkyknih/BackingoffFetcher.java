/*
 * Wraps a supplier so that after it yields null or empty data, further fetches are refused until a
 * fixed period has passed. tryFetch reads the clock, fetches only when the current instant is
 * strictly after nextFetch, and records that instant in lastFetch. An empty result moves nextFetch
 * forward, and backoff lets callers force the same pause measured from the last fetch. Both
 * instants are mutable state shared by every method.
 */
package cz.sollania.portaro.ext.obalkyknih;

import java.time.Duration;
import java.time.Instant;
import java.time.InstantSource;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BackingoffFetcher<T> {

    @NonNull private final InstantSource instantSource;
    @NonNull private final Duration backoffPeriodOnEmptyData;
    @NonNull private final Supplier<T> fetcher;
    @NonNull private final Predicate<T> emptyChecker;

    /**
     * Starting at Instant.MIN makes the first call ready, since any real instant is after it.
     */
    @NonNull private Instant lastFetch = Instant.MIN;
    @NonNull private Instant nextFetch = Instant.MIN;

    public BackingoffFetcher(
            @NonNull Duration backoffPeriodOnEmptyData,
            @NonNull Supplier<T> fetcher,
            @NonNull Predicate<T> emptyChecker
    ) {
        this(InstantSource.system(), backoffPeriodOnEmptyData, fetcher, emptyChecker);
    }

    /**
     * Checks if readiness expired and calls given fetcher.
     * If the result is null or empty, readiness becomes false and will cool-off after returning.
     */
    public Optional<T> tryFetch() {
        Instant now = instantSource.instant();
        if (isReady(now)) {
            lastFetch = now;
            T ret = fetcher.get();
            if (ret == null || emptyChecker.test(ret)) {
                // Only empty output schedules a pause; a non-empty result leaves nextFetch alone,
                // so the next call fetches at once.
                scheduleNextStartingFrom(now);
                return Optional.empty();
            }
            else {
                return Optional.of(ret);
            }
        }
        return Optional.empty();
    }

    public boolean isReady() {
        return isReady(instantSource.instant());
    }

    public void backoff() {
        // The pause is measured from the last actual fetch, not from the moment backoff is called.
        scheduleNextStartingFrom(lastFetch);
    }

    private boolean isReady(Instant now) {
        // The check is strict: after an empty fetch at t=100s with a 30s period, nextFetch is
        // 130s, a call at exactly 130s is refused and one at 131s fetches.
        return now.isAfter(nextFetch);
    }

    private void scheduleNextStartingFrom(Instant from) {
        nextFetch = from.plus(backoffPeriodOnEmptyData);
    }
}
