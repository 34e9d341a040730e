package cz.sollania.portaro.commons.cache;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
/**
 * Loads by ids if it already is in cache {@link #cache}, and if it is not there, it uses delegate {@link #delegate} to load it.
 * After item is loaded, it can be saved to cache with {@link #saveLoadedItemsToCache(List, DynamicCache)}.
 * @param <C> type of items in cache
 * @param <E> type of loaded items as when newly is loaded from delegate it can be "non-cached" form
 * @param <ID> ID type
 */
public class DynamicallyCachedAllByIdsLoader<E, ID, C extends E> implements AllByIdsLoadable<E, ID> {
    @NonNull
    private final DynamicCache<C> cache;
    @NonNull
    private final AllByIdsLoadable<E, ID> delegate;
    @NonNull
    protected final Converter<E, ID> itemToIdConverter;

    @Override
    public List<E> getAllByIds(@NonNull final List<ID> ids) {
        // An empty id list returns at once, without touching the cache or the delegate.
        if (ids.isEmpty()) {
            return List.of();
        }

        // Left as the shared empty immutable list until a miss is found, so a full cache hit
        // allocates nothing.
        List<ID> idsToLoad = List.of(); // only lazy - if not enough items is found in cache
        final List<E> result = new ArrayList<>(ids.size());
        for (ID id : ids) {
            Optional<C> cached = cache.findById(id);
            if (cached.isPresent()) {
                result.add(cached.get());
            } else {
                if (idsToLoad.isEmpty()) {
                    // list is created only when the first missing id is found
                    idsToLoad = new ArrayList<>(ids.size() - result.size());
                }
                idsToLoad.add(id);
            }
        }
        if (idsToLoad.isEmpty()) {
            // When everything came from the cache, result is already in request order and no
            // sorting is needed.
            return result;
        }

        // The delegate gets only the missing ids; items it does not return are simply absent from
        // the result.
        List<E> loadedItems = delegate.getAllByIds(idsToLoad);
        saveLoadedItemsToCache(loadedItems, cache);
        result.addAll(loadedItems);

        // Loaded items were appended after cached ones, so sorting restores the order of the
        // requested ids.
        result.sort(new ComparatorForExplicitIdSorting<>(ids, itemToIdConverter));
        return result;
    }

    /**
     * hook allowing subclasses to save loaded items to cache
     */
    protected void saveLoadedItemsToCache(List<E> loadedItems, DynamicCache<C> cache) {
        // intentionally empty
    }
}
