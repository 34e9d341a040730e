package cz.sollania.portaro.commons.cache;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Allows cache cleaning by object - provides sending given object to all its delegates cleaners.
 * @param <E> object type of cache cleaning
 */
@RequiredArgsConstructor
public class MultiCacheDeletableByObject<E> implements CacheDeletableByObject<E> {

    @NonNull
    private final List<CacheDeletableByObject<E>> cacheCleaners;

    @Override
    public void deleteCached(@NonNull final E item) {
        // Delegates are called in list order; an exception in one stops the ones after it.
        cacheCleaners.forEach(cc -> cc.deleteCached(item));
    }
}
