/*
 * Puts a Guava Cache in front of a repository, keyed by item id. Reads try the cache first and
 * store whatever the delegate loads. Saves go to the delegate and then the cache, while deletes
 * evict the entry before delegating.
 */
package cz.sollania.portaro.commons.object.repo;

import com.google.common.cache.Cache;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CacheProxyRepository<ITEM extends Identified<ID>, ID> implements ByIdsLoadableRepository<ITEM, ID> {

    @NonNull
    private final ByIdsLoadableRepository<ITEM, ID> delegate;
    @NonNull
    private final Cache<ID, ITEM> cache;

    @Override
    public ITEM getById(@NonNull ID id) throws ItemNotFoundException {
        ITEM itemFromCache = cache.getIfPresent(id);
        if (itemFromCache != null) {
            return itemFromCache;
        }
        ITEM item = delegate.getById(id);
        // This line is reached only when the delegate returned without throwing, so failed loads
        // are never cached.
        cache.put(id, item);
        return item;
    }

    @Override
    public void delete(ITEM item) {
        // The entry is evicted before the delegate delete, so it is gone even if that delete
        // throws.
        cache.invalidate(item.getId());
        delegate.delete(item);
    }

    @Override
    public void save(ITEM item) {
        delegate.save(item);
        cache.put(item.getId(), item);
    }

    @Override
    public List<ITEM> getAllByIds(@NonNull List<ID> ids) {
        List<ID> idsToLoad = new ArrayList<>(ids.size());
        List<ITEM> result = new ArrayList<>(ids.size());
        for (ID id : ids) {
            ITEM itemFromCache = cache.getIfPresent(id);
            if (itemFromCache != null) {
                result.add(itemFromCache);
            } else {
                idsToLoad.add(id);
            }
        }

        if (!idsToLoad.isEmpty()) {
            // All misses are fetched in one delegate call. For ids [3,1,2] with only 1 cached,
            // result holds [1] and idsToLoad holds [3,2]; after loading, result is [1,3,2], and
            // the sort turns it into [3,1,2].
            List<ITEM> nonCachedItems = delegate.getAllByIds(idsToLoad);
            nonCachedItems.forEach(nonCachedItem -> cache.put(nonCachedItem.getId(), nonCachedItem));
            result.addAll(nonCachedItems);
        }

        // restore the order of the requested ids
        result.sort(ComparatorForExplicitIdSorting.forIdentified(ids));
        return result;
    }


}
