/*
 * Specializes the backoff fetcher for lists: an empty list triggers the pause, and an optional cap
 * forces a pause once the running count of delivered elements exceeds it. countProcessed adds up
 * list sizes across ready calls. It resets when the cap triggers or when a call finds the fetcher
 * not ready.
 */
package cz.sollania.portaro.ext.obalkyknih;

import jakarta.annotation.Nullable;

import java.time.Duration;
import java.time.InstantSource;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.NonNull;

public class ListBackingoffFetcher<T extends List<?>> extends BackingoffFetcher<T> {

    @Nullable private Integer backoffAfterCountProcessed = null;

    private int countProcessed;

    public ListBackingoffFetcher(@NonNull InstantSource instantSource, @NonNull Duration backoffPeriod, @NonNull Supplier<T> fetcher) {
        super(instantSource, backoffPeriod, fetcher, List::isEmpty);
    }

    public ListBackingoffFetcher(@NonNull Duration backoffPeriod, @NonNull Supplier<T> fetcher) {
        super(backoffPeriod, fetcher, List::isEmpty);
    }

    /**
     * If there was processed more than given amount of elements, we will backoff
     * regardless of the time elapsed.
     */
    public ListBackingoffFetcher<T> withBackoffAfterCountProcessed(@Nullable Integer backoffAfter) {
        // Returns this for chaining; null turns the cap off.
        this.backoffAfterCountProcessed = backoffAfter;
        return this;
    }

    @Override
    public Optional<T> tryFetch() {
        if (!super.isReady()) {
            // Any refused call starts the count over, so the cap only limits a run of fetches with
            // no pause between them.
            countProcessed = 0;
            return Optional.empty();
        }

        Optional<T> result = super.tryFetch();
        result.ifPresent(l -> countProcessed += l.size());

        // The test is strict: with a cap of 100, batches of 60 and 50 give 110, so the second
        // batch is still returned and the pause then starts from that fetch's time.
        if (backoffAfterCountProcessed != null && countProcessed > backoffAfterCountProcessed) {
            countProcessed = 0;
            backoff();
        }

        return result;
    }

}
