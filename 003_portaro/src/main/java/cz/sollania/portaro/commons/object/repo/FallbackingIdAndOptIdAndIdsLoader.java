/*
 * Wraps a loader that supports single, optional and batch lookup, filling misses from a function
 * that builds an entity from its id. Each mode is enabled separately by chained setters. Batch
 * fallback also needs a getter that reads the id back from an entity. An optional callback gets
 * the id and this class's logger before every fallback call, including once per missing id in a
 * batch.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

@Slf4j
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class FallbackingIdAndOptIdAndIdsLoader<E, ID> implements IdAndOptIdAndIdsLoadable<E, ID> {

    @NonNull
    private final IdAndOptIdAndIdsLoadable<E, ID> delegate;
    @NonNull
    private final Function<@NonNull ID, @NonNull E> fallbacker;
    private boolean fallbackOnGetById = false;
    private boolean fallbackOnFindById = false;
    /**
     * Null keeps batch fallback off; supplying a getter through fallbackOnGetAllById turns it on.
     */
    private @Nullable Function<@NonNull E, @NonNull ID> idGetterForFallbackOnGetAllById = null;
    @NonNull
    private BiConsumer<ID, Logger> fallbackUsageLogger;

    public static <E, ID>FallbackingIdAndOptIdAndIdsLoader<E, ID> of(@NonNull IdAndOptIdAndIdsLoadable<E, ID> delegate,
                                                                     @NonNull Function<@NonNull ID, @NonNull E> fallbacker) {
        return new FallbackingIdAndOptIdAndIdsLoader<>(delegate, fallbacker, (id, logger) -> {});
    }

    public FallbackingIdAndOptIdAndIdsLoader<E, ID> fallbackOnGetById() {
        this.fallbackOnGetById = true;
        return this;
    }

    public FallbackingIdAndOptIdAndIdsLoader<E, ID> fallbackOnFindById() {
        this.fallbackOnFindById = true;
        return this;
    }

    public FallbackingIdAndOptIdAndIdsLoader<E, ID> fallbackOnGetAllById(Function<@NonNull E, @NonNull ID> idGetter) {
        this.idGetterForFallbackOnGetAllById = idGetter;
        return this;
    }

    public FallbackingIdAndOptIdAndIdsLoader<E, ID> logBeforeFallback(@NonNull BiConsumer<ID, Logger> fallbackUsageLogger) {
        this.fallbackUsageLogger = fallbackUsageLogger;
        return this;
    }

    @Override
    public E getById(@NonNull ID id) throws ItemNotFoundException {
        Optional<E> loaded = delegate.findById(id);

        if (loaded.isEmpty()) {
            if (fallbackOnGetById) {
                fallbackUsageLogger.accept(id, log);
                return fallbacker.apply(id);
            } else {
                // Uses "<unknown>" as the item type when getItemClass yields null.
                throw new ItemNotFoundException(ObjectUtil.firstNotNull(getItemClass(), "<unknown>"), id);
            }
        } else {
            return loaded.get();
        }
    }

    @Override
    public Optional<E> findById(@NonNull ID id) {
        Optional<E> loaded = delegate.findById(id);

        if (fallbackOnFindById && loaded.isEmpty()) {
            fallbackUsageLogger.accept(id, log);
            // The fallbacker must return non-null here, as Optional.of rejects null.
            return Optional.of(fallbacker.apply(id));
        } else {
            return loaded;
        }
    }

    @Override
    public List<E> getAllByIds(@NonNull List<ID> ids) {
        List<E> loadedItems = delegate.getAllByIds(ids);

        // When the counts match, every id is taken as found and the fallback step is skipped.
        if (idGetterForFallbackOnGetAllById == null || loadedItems.size() == ids.size()) {
            return loadedItems;
        }

        // Reads each loaded entity's id with the supplied getter, so the missing ids can be found
        // by difference.
        List<@NonNull ID> loadedIds = ListUtil.convertStrict(loadedItems, idGetterForFallbackOnGetAllById::apply);
        // Example: requested [1, 2, 3] with loaded items for 1 and 3 gives missing [2].
        List<@NonNull ID> missingIds = ListUtil.removeAll(ids, loadedIds);

        // Copies the list so the delegate's result is not modified. Fallback items are appended at
        // the end, so [1, 2, 3] comes back as 1, 3, 2 rather than in request order.
        List<@NonNull E> loadedItemsWithFallbacked = new ArrayList<>(loadedItems);
        for (ID missingId : missingIds) {
            fallbackUsageLogger.accept(missingId, log);
            loadedItemsWithFallbacked.add(fallbacker.apply(missingId));
        }

        return loadedItemsWithFallbacked;
    }

    @Override
    public String toString() {
        return "FallbackingLoader{" +
                "-> " + delegate +
                '}';
    }

}
