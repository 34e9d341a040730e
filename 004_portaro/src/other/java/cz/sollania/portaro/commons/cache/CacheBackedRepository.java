/*
 * Repository whose only storage is a DynamicCache: ids come from idGetter on save and delete, and
 * lookups read the cache directly, so nothing survives expiry or eviction.
 */
package cz.sollania.portaro.commons.cache;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.Repository;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(staticName = "of")
public class CacheBackedRepository<E, ID> implements Repository<E, ID> {

    private final @NonNull DynamicCache<E> cache;
    private final @NonNull Function<E, ID> idGetter;

    public static <E extends Identified<ID>, ID> CacheBackedRepository<E, ID> ofIdentified(@NonNull DynamicCache<E> cache) {
        return of(cache, Identified::getId);
    }

    @Override
    public E getById(@NonNull ID id) {
        Optional<E> cached = cache.findById(id);
        if (cached.isEmpty()) {
            // A miss, including an expired entry, becomes ItemNotFoundException carrying the id
            // and the cache in both message and localized text.
            throw new ItemNotFoundException("item from cache %s".formatted(cache), id, "Cache does not contain item by id %s (cache: %s)".formatted(id, cache), Texts.ofNative("Cache does not contain item by id %s (cache: %s)".formatted(id, cache)));
        }
        return cached.get();
    }

    @Override
    public void save(E object) {
        // A null id fails with NullPointerException and this message before anything is written.
        cache.add(Objects.requireNonNull(idGetter.apply(object), String.format("Cannot persist object %s because getKeyFunction returned null", object)), object);
    }

    @Override
    public void delete(E object) {
        // Removes by idGetter's id instead of calling cache.deleteFromCache, so the cache's own
        // key derivation is not used.
        cache.deleteFromCacheById(idGetter.apply(object));
    }
}
