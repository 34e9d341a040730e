/*
 * Batch loader that serves ids from a DynamicCache where it can and asks the delegate for the rest
 * in one call, then returns hits and loaded items sorted against the requested ids. The base class
 * never writes loaded items back, since its cache holds C, a subtype of E.
 */
package cz.sollania.portaro.commons.cache;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DynamicallyCachedAllByIdsLoader<E extends Identified<ID>, ID, C extends E> implements AllByIdsLoadable<E, ID> {

    private final @NonNull DynamicCache<C> cache;
    private final @NonNull AllByIdsLoadable<E, ID> delegate;

    @Override
    public List<E> getAllByIds(List<ID> ids) {
        // Empty input returns at once without touching the cache or the delegate.
        if (ids.isEmpty()) {
            return List.of();
        }
        List<ID> idsToLoad = new ArrayList<>(ids.size());
        List<E> result = new ArrayList<>(ids.size());
        for (ID id : ids) {
            Optional<C> cached = cache.findById(id);
            if (cached.isPresent()) {
                result.add(cached.get());
            } else {
                idsToLoad.add(id);
            }
        }
        List<E> loadedItems = delegate.getAllByIds(idsToLoad);
        saveLoadedItemsToCache(loadedItems, cache);
        result.addAll(loadedItems);
        // Hits come first and loaded items after, so this sort is what restores one ordering from
        // the requested ids.
        result.sort(ComparatorForExplicitIdSorting.forIdentified(ids));
        return result;
    }

    // no-op by default, subclasses may store the loaded items into the cache
    protected void saveLoadedItemsToCache(List<E> loadedItems, DynamicCache<C> cache) {
    }
}
