/*
 * Exposes a StaticCache as a codebook whose lookups and full listing read only from that cache,
 * and lets it be emptied through CacheCleaner.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.cache.StaticCache;
import cz.sollania.portaro.commons.object.Identified;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CachedCodebook<E extends Identified<ID>, ID> implements Codebook<E, ID>, CacheCleaner {

    @NonNull
    private final StaticCache<E> cache;


    @Override
    public E getById(@NonNull ID id) {
        // On a miss, the whole cached list is fetched only to build the ItemNotFoundException
        // through ofResolvedDesiredItemType.
        return findById(id).orElseThrow(() -> ItemNotFoundException.ofResolvedDesiredItemType(getAll(), id));
    }

    @Override
    public Optional<E> findById(@NonNull ID id) {
        return cache.findById(id);
    }

    @Override
    public List<E> getAll() {
        return cache.getAll();
    }

    @Override
    public void clearCache() {
        cache.clear();
    }

    @Override
    public String toString() {
        return "CachedCodebook{" +
                "cache=" + cache +
                '}';
    }
}
