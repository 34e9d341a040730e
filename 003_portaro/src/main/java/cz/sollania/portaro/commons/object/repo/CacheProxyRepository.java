package cz.sollania.portaro.commons.object.repo;

import com.google.common.cache.Cache;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A repository proxy that caches entities to improve performance.
 * <p>
 * This repository first checks the cache before delegating to the underlying repository.
 * Any new or updated entities are also stored in the cache.
 *
 * @param <ITEM> The type of entity managed by this repository.
 * @param <ID>   The type of the entity's identifier.
 */
@RequiredArgsConstructor
public class CacheProxyRepository<ITEM extends Identified<ID>, ID> implements ByIdsLoadableRepository<ITEM, ID> {

	/**
	 * The underlying repository that performs actual database operations.
	 */
	@NonNull
	private final ByIdsLoadableRepository<ITEM, ID> delegate;

	/**
	 * The cache used to store loaded entities.
	 */
	@NonNull
	private final Cache<ID, ITEM> cache;

	/**
	 * Retrieves an entity by ID, first checking the cache.
	 *
	 * @param id The ID of the entity to retrieve.
	 * @return The retrieved entity.
	 * @throws ItemNotFoundException If no entity is found for the given ID.
	 */
	@Override
	public ITEM getById(@NonNull ID id) throws ItemNotFoundException {
		// A cached null cannot be told apart from a miss, so only non-null entities ever
		// short-circuit the delegate.
		ITEM item = cache.getIfPresent(id);
		if(item != null)return item;
		// If the delegate throws ItemNotFoundException, nothing is cached, so the next call for
		// the same id hits the delegate again.
		item = delegate.getById(id);
		cache.put(id, item);
		return item;
	}

	/**
	 * Deletes an entity from the repository and removes it from the cache.
	 *
	 * @param item The entity to delete.
	 */
	@Override
	public void delete(ITEM item){
		// The cache entry is invalidated before the delegate delete, so a delete that fails still
		// leaves the entry removed; the next read reloads it from the delegate.
		cache.invalidate(item.getId());
		delegate.delete(item);
	}

	/**
	 * Saves an entity and updates the cache.
	 *
	 * @param item The entity to save.
	 * @return The saved entity.
	 */
	@Override
	@NonNull
	public ITEM save(@NonNull ITEM item){
		ITEM saved = delegate.save(item);
		// The cache is keyed by the id of the input item, not of the returned one. For an item
		// with no id yet, the key is whatever getId returns before saving.
		cache.put(item.getId(), saved);
		return saved;
	}

	/**
	 * Retrieves multiple entities by their IDs, first checking the cache.
	 *
	 * @param ids A list of entity IDs.
	 * @return A list of loaded entities.
	 */
	@Override
	public List<ITEM> getAllByIds(@NonNull List<ID> ids){
		// Ids that miss the cache are collected and fetched from the delegate in a single batch
		// call instead of one call per id.
		List<ID> loadInDb = new ArrayList<>(ids.size());
		List<ITEM> result = new ArrayList<>(ids.size());
		for(ID id : ids){
			ITEM item = cache.getIfPresent(id);
			if(item != null)result.add(item);
			else loadInDb.add(id);
		}
		// When every id was a cache hit, the delegate is never called.
		if(!loadInDb.isEmpty()){
			List<ITEM> nonCachedItems = delegate.getAllByIds(loadInDb);
			nonCachedItems.forEach(i -> cache.put(i.getId(), i));
			result.addAll(nonCachedItems);
		}
		// Cached hits and freshly loaded items are appended in two separate groups, so this sort
		// is what restores the caller's id order. For example, ids [3,1,2] with only 1 cached give
		// the order [1,3,2] before sorting and [3,1,2] after.
		result.sort(ComparatorForExplicitIdSorting.forIdentified(ids));
		return result;
	}

}
