package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.commons.cache.CompositeCacheDeleter;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Decorator for {@link AllByIdsLoadable} that deletes loaded objects from cache after loading.
 *
 * @param <E>  the type of entity to be loaded
 * @param <ID> the type of the entity's identifier
 */
@RequiredArgsConstructor
public class CacheDeletingAllByIdsLoader<E, ID> implements AllByIdsLoadable<E, ID> {

	/**
	 * The underlying delegate responsible for loading entities by IDs.
	 */
	@NonNull
	private final AllByIdsLoadable<E, ID> delegate;

	/**
	 * A composite cache deleter for managing cache evictions.
	 */
	@NonNull
	private final CompositeCacheDeleter<E> cacheDeleter = CompositeCacheDeleter.ofArrayList();

	/**
	 * Adds a cache deleter to the internal composite deleter.
	 *
	 * @param cacheDeleter A {@link CacheDeleter} responsible for deleting objects from the cache.
	 * @return The instance of this class for method chaining.
	 */
	public CacheDeletingAllByIdsLoader<E, ID> withCacheDeleter(@NonNull CacheDeleter<E> cacheDeleter){
		// Deleters are appended in call order and all of them run for every loaded object, so
		// registering the same deleter twice makes it run twice.
		this.cacheDeleter.add(cacheDeleter);
		return this;
	}

	/**
	 * Loads objects by their IDs from the delegate loader and deletes them from the cache.
	 *
	 * @param ids A list of IDs to load.
	 * @return A list of loaded objects after removing them from cache.
	 */
	@Override
	public List<E> getAllByIds(@NonNull List<ID> ids){
		// Eviction happens only after the delegate returns. If the delegate throws, nothing is
		// evicted, and the objects that were evicted are still returned to the caller.
		List<E> allByIds = delegate.getAllByIds(ids);
		allByIds.forEach(cacheDeleter::deleteFromCache);
		return allByIds;
	}

}
