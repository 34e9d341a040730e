package cz.sollania.portaro.commons.object.repo;

import static cz.sollania.portaro.commons.localization.Texts.ofNative;
import static cz.sollania.portaro.commons.util.ListUtil.createNewListAppending;
import static java.util.stream.Collectors.joining;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.dao.EmptyResultDataAccessException;

/**
 * A loader that attempts to retrieve an object by ID from multiple sources.
 * If the object is not found in the first source, it continues searching in subsequent sources.
 * If no source contains the object, an {@link ItemNotFoundException} is thrown.
 *
 * @param <E>  the type of the objects managed by the sources.
 * @param <ID> the type of the ID used to identify the objects.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CompositeByIdLoader<E, ID> implements IdAndOptIdAndIdsLoadable<E, ID> {

	/**
	 * A list of source loaders used to retrieve objects by ID.
	 */
	@NonNull
	private final List<IdAndIdsLoadable<? extends E, ID>> sources = new CopyOnWriteArrayList<>();

	/**
	 * The sources as {@link ByIdOptLoadable} (native or adapted), kept in the same order as {@code sources}.
	 */
	@NonNull
	private final List<ByIdOptLoadable<? extends E, ID>> byIdOptLoadables = new CopyOnWriteArrayList<>();

	/**
	 * Indicates whether the last added source is a fallback.
	 * If true, new sources are added before the last source to ensure fallback remains last.
	 */
	private boolean lastIsFallback = false;

	/**
	 * Creates a new {@code CompositeByIdLoader} with the provided source loaders.
	 *
	 * @param <E>      the type of the objects managed by the sources.
	 * @param <ID>     the type of the ID used to identify the objects.
	 * @param sources  the list of source loaders.
	 * @return         a new {@code CompositeByIdLoader} instance.
	 */
	@SafeVarargs
	public static<E, ID> CompositeByIdLoader<E, ID> of(IdAndIdsLoadable<? extends E, ID>...sources){
		CompositeByIdLoader<E, ID> loader = new CompositeByIdLoader<>();
		for(IdAndIdsLoadable<? extends E, ID> source : sources){
			loader.add(source);
		}
		return loader;
	}

	/**
	 * Converts a given {@link IdAndIdsLoadable} instance into a {@link ByIdOptLoadable}.
	 * If the provided source already implements {@link ByIdOptLoadable}, it is returned as is.
	 * Otherwise, an adapter is created to provide compatibility.
	 *
	 * @param source the source loader to be converted.
	 * @return a {@link ByIdOptLoadable} instance.
	 */
	@NonNull
	private static<E, ID> ByIdOptLoadable<E, ID> getNativeOrWrappedByIdOptLoader(IdAndIdsLoadable<E, ID> source){
		// The raw-type pattern match drops the generic check. The result is trusted to produce E
		// for ID because it wraps the same source.
		return source instanceof ByIdOptLoadable byIdOptLoadable ? byIdOptLoadable : ByIdAdaptingByIdOptLoadable.of(source);
	}

	/**
	 * Adds a new source loader to the composite loader.
	 * If the last source is marked as a fallback, the new loader is inserted before it to maintain priority.
	 *
	 * @param loader the source loader to be added.
	 * @return       the updated {@code CompositeByIdLoader} instance.
	 */
	public CompositeByIdLoader<E, ID> add(@NonNull IdAndIdsLoadable<? extends E, ID> loader){
		// Once a fallback exists, each later source is inserted just before it. For example,
		// sources [A, F(fallback)] plus B give [A, B, F].
		int position = lastIsFallback ? sources.size()-1 : sources.size();
		sources.add(position, loader);
		// Both lists are kept index-aligned, so findById and getAllByIds query sources in the same
		// priority order.
		byIdOptLoadables.add(position, getNativeOrWrappedByIdOptLoader(loader));
		return this;
	}

	/**
	 * Adds a fallback loader that is used only if no other sources contain the requested object.
	 * The fallback loader is kept at the end of the source list.
	 *
	 * @param loader the fallback loader to be added.
	 * @return       the updated {@code CompositeByIdLoader} instance.
	 */
	public CompositeByIdLoader<E, ID> addFallback(@NonNull IdAndIdsLoadable<E, ID> loader){
		// Calling addFallback twice inserts the second loader before the first, because
		// lastIsFallback is already true; the earlier fallback stays last.
		add(loader);
		lastIsFallback = true;
		return this;
	}

	/**
	 * Attempts to find an object by its ID across all configured sources.
	 * If found, the object is returned; otherwise, {@link Optional#empty()} is returned.
	 *
	 * @param id the identifier of the object to retrieve.
	 * @return an {@link Optional} containing the object if found, or empty otherwise.
	 */
	@Override
	public Optional<E> findById(@NonNull ID id) {
		for(ByIdOptLoadable<? extends E, ID> source : byIdOptLoadables){
			Optional<? extends E> byId = source.findById(id);
			// The first source that returns a present value wins; later sources are not consulted.
			if(byId.isPresent())return (Optional<E>) byId;
		}
		return Optional.empty();
	}

	/**
	 * Retrieves an object by ID, throwing an {@link ItemNotFoundException} if the object is not found.
	 *
	 * @param id the identifier of the object to retrieve.
	 * @return   the found object.
	 * @throws ItemNotFoundException if no source contains the requested object.
	 */
	@Override
	public E getById(@NonNull ID id) {
		return findById(id)
			.orElseThrow(() -> new ItemNotFoundException(
				"unknown type",
				id,
				"No object by id " + id + " found in any sources: " + sources,
				ofNative("No object by id " + id + " found in any sources")
			));
	}

	/**
	 * Retrieves multiple objects by their IDs from the configured sources.
	 * The result of the first source returning a non-empty list is used; subsequent sources are queried
	 * only when a source returns nothing or fails with a not-found error.
	 * If no source contains the requested objects, an {@link ItemNotFoundException} is thrown.
	 *
	 * @param ids the list of object identifiers to retrieve.
	 * @return    a list of retrieved objects.
	 * @throws ItemNotFoundException if no source contains the requested objects.
	 */
	@Override
	public List<E> getAllByIds(@NonNull List<ID> ids) {
		// An empty request returns at once, without querying any source or throwing.
		if(ids.isEmpty())return List.of();
		List<Exception> exceptions = List.of();
		for(AllByIdsLoadable<? extends E, ID> source : sources){
			try{
				List<? extends E> byIds = source.getAllByIds(ids);
				// An empty result is treated like a miss and passes on to the next source. A
				// partial result is returned as is, so the ids it lacks are never looked up in
				// later sources.
				if(byIds.isEmpty())continue;
				return (List<E>) byIds;
			}catch(EmptyResultDataAccessException | ItemNotFoundException e){
				exceptions = createNewListAppending(exceptions, e);
			}
		}
		throw new ItemNotFoundException(
			"unknown type",
			ids,
			"No objects by ids " + ids + " found in any sources: " +
				exceptions.stream().map(Exception::getMessage).collect(joining(", ", "[", "]")),
			ofNative("No objects by ids " + ids + " found in any sources")
		);
	}

	@Override
	public String toString() {
		return "CompositeByIdLoader{" + sources + '}';
	}
}
