/*
 * Serves by-id lookups, saves and deletes entirely from a DynamicCache, so the cache acts as the
 * repository's only store. Each entry's key comes from idGetter, which both save and delete apply
 * to the object itself. Lookups fail with ItemNotFoundException instead of returning empty.
 */
package cz.sollania.portaro.commons.cache;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.ByIdsLoadableRepository;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class CacheBackedRepository<E, ID> implements ByIdsLoadableRepository<E, ID> {

    /**
     * Private constructor plus factories: use this one when the id must be derived from the entity
     * by an arbitrary function.
     */
    public static <E, ID> CacheBackedRepository<E, ID> of(@NonNull DynamicCache<E> cache, @NonNull Function<E, ID> idGetter) {
        return new CacheBackedRepository<>(cache, idGetter);
    }

    /**
     * Shortcut for entities that expose their own id through Identified.
     */
    public static <E extends Identified<ID>, ID> CacheBackedRepository<E, ID> ofIdentified(@NonNull DynamicCache<E> cache) {
        return of(cache, Identified::getId);
    }

    @NonNull
    private final DynamicCache<E> cache;

    @NonNull
    private final Function<@NonNull E, @NonNull ID> idGetter;

    @Override
    public E getById(@NonNull final ID id) {
        final Optional<E> cached = cache.findById(id);
        // A miss is an error here, so callers that can tolerate absence must query the cache
        // directly.
        if (cached.isEmpty()) {
            throw new ItemNotFoundException(
                    "item from cache " + cache,
                    id,
                    "Cache does not contain item by id %s (cache: %s)".formatted(id, cache),
                    Texts.ofNative("Cache does not contain item by id %s (cache: %s)".formatted(id, cache)));
        } else {
            return cached.get();
        }
    }

    @Override
    public List<E> getAllByIds(@NonNull final List<ID> ids) {
        // Each id goes through getById, so a single id missing from the cache makes the whole call
        // throw.
        return ListUtil.convert(ids, this::getById, false, false, false);
    }

    @NonNull
    @Override
    public E save(@NonNull final E object) {
        // A null key is rejected before touching the cache, so nothing is stored under null.
        ID id = Objects.requireNonNull(
                idGetter.apply(object),
                () -> String.format("Cannot persist object %s because getKeyFunction returned null", object)
        );
        cache.add(id, object);
        return object;
    }

    @Override
    public void delete(E object) {
        // Removal uses the id recomputed from the object.
        cache.deleteFromCacheById(idGetter.apply(object));
    }
}
