/*
 * Wraps a codebook so ids the delegate lacks can be answered by a function that builds an entity
 * from the id. Fallback is off by default and is switched on separately for getById and findById
 * through chained setters. An optional callback receives the id and this class's logger just
 * before each fallback. getAll passes straight through, so fallback entities never appear in it.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;

@Slf4j
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class FallbackingCodebook<E, ID> implements Codebook<E, ID> {

    @NonNull
    private final Codebook<E, ID> delegate;
    @NonNull
    private final Function<@NonNull ID, @NonNull E> fallbacker;
    private boolean fallbackOnGetById = false;
    private boolean fallbackOnFindById = false;
    @NonNull
    private BiConsumer<ID, Logger> fallbackUsageLogger;

    public static <E, ID> FallbackingCodebook<E, ID> of(@NonNull Codebook<E, ID> delegate,
                                                        @NonNull Function<@NonNull ID, @NonNull E> fallbacker) {
        return new FallbackingCodebook<>(delegate, fallbacker, (id, logger) -> {});
    }

    public FallbackingCodebook<E, ID> fallbackOnGetById() {
        this.fallbackOnGetById = true;
        return this;
    }

    public FallbackingCodebook<E, ID> fallbackOnFindById() {
        this.fallbackOnFindById = true;
        return this;
    }

    public FallbackingCodebook<E, ID> logBeforeFallback(@NonNull BiConsumer<ID, Logger> fallbackUsageLogger) {
        this.fallbackUsageLogger = fallbackUsageLogger;
        return this;
    }

    @Override
    public E getById(@NonNull ID id) throws ItemNotFoundException {
        // Uses the delegate's findById rather than getById, so the delegate's own not-found
        // exception never escapes here.
        Optional<E> byId = delegate.findById(id);
        if (byId.isPresent()) {
            return byId.get();
        } else if (fallbackOnGetById) {
            fallbackUsageLogger.accept(id, log);
            return fallbacker.apply(id);
        } else {
            // Loads the full list so the exception can describe the item type.
            throw ItemNotFoundException.ofResolvedDesiredItemType(getAll(), id);
        }
    }

    @Override
    public Optional<E> findById(@NonNull ID id) {
        Optional<E> byId = delegate.findById(id);
        if (byId.isPresent()) {
            return byId;
        } else if (fallbackOnFindById) {
            fallbackUsageLogger.accept(id, log);
            // Optional.of requires the fallbacker to return non-null.
            return Optional.of(fallbacker.apply(id));
        } else {
            return Optional.empty();
        }
    }

    @Override
    public List<E> getAll() {
        return delegate.getAll();
    }

    @Override
    public String toString() {
        return "FallbackingCodebook{" +
                "-> " + delegate +
                '}';
    }

}
