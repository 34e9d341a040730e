package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A repository proxy that delegates operations such as loading, saving,
 * and deleting entities to specific loader, saver, or deleter instances.
 * <p>
 * This repository allows modular composition of CRUD operations by delegating
 * operations to separately provided components. This enables flexibility in
 * managing data sources and operations while maintaining a unified repository interface.
 *
 * @param <E> The type of the entity managed by this repository. Must implement {@link Identified}.
 * @param <ID> The type of the entity's identifier.
 */
@RequiredArgsConstructor
public class CompositeRepository<E extends Identified<ID>, ID> implements ByIdsLoadableRepository<E, ID> {

	/**
	 * Delegate responsible for loading entities by their IDs.
	 * <p>
	 * Supports both single and batch loading operations.
	 */
	@NonNull private final IdAndIdsLoadable<E, ID> delegateLoader;

	/**
	 * Delegate responsible for saving entities.
	 * <p>
	 * Supports saving operations for entities of type {@code E}.
	 */
	@NonNull private final Saver<E, E> delegateSaver;

	/**
	 * Delegate responsible for deleting entities.
	 * <p>
	 * Supports deletion operations for entities of type {@code E}.
	 */
	@NonNull private final Deleter<E> delegateDeleter;

	/**
	 * Fetches a single entity by its ID using the delegate loader.
	 *
	 * @param id The identifier of the entity to fetch. Must not be {@code null}.
	 * @return The fetched entity.
	 * @throws ItemNotFoundException If no entity is found for the given ID.
	 */
	@Override
	public E getById(@NonNull ID id) throws ItemNotFoundException {
		// Loading, saving and deleting are fully independent delegates, and this class adds no
		// coordination between them, such as cache or consistency handling.
		return delegateLoader.getById(id);
	}

	/**
	 * Deletes an entity using the delegate deleter.
	 *
	 * @param object The entity to delete.
	 */
	@Override
	public void delete(E object){
		// The entity is passed through unchanged, including null, because this parameter carries
		// no null check.
		delegateDeleter.delete(object);
	}

	/**
	 * Saves an entity using the delegate saver.
	 *
	 * @param object The entity to save. Must not be {@code null}.
	 * @return The saved entity.
	 */
	@Override
	@NonNull
	public E save(@NonNull E object){
		return delegateSaver.save(object);
	}

	/**
	 * Fetches multiple entities by their IDs using the delegate loader.
	 *
	 * @param ids The list of IDs to fetch. Must not be {@code null}.
	 * @return A list of entities corresponding to the given IDs.
	 */
	@Override
	public List<E> getAllByIds(@NonNull List<ID> ids){
		// Ordering and the handling of missing ids are left entirely to the delegate loader.
		return delegateLoader.getAllByIds(ids);
	}

}
