package cz.sollania.portaro.commons.object.repo;

import static cz.sollania.portaro.commons.localization.Texts.ofNative;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A generic by ID object loading decorator that ensures the retrieved entity is of a required type.
 * If the entity does not match the expected type, an exception is thrown.
 *
 * @param <E>  the entity type returned by the delegate loader
 * @param <ID> the type of the entity's identifier
 * @param <T>  the required target type for the entity
 */
@RequiredArgsConstructor
public class CastingByIdLoader<E, ID, T> implements ByIdAndByIdOptLoadable<T, ID>{

	/**
	 * The delegate loader responsible for retrieving entities.
	 */
	@NonNull private final ByIdLoadable<E, ID> delegate;

	/**
	 * The required type of the loaded entity.
	 */
	@NonNull private final Class<T> requiredTargetType;

	/**
	 * Retrieves an entity by its ID and ensures it is of the required type.
	 *
	 * @param id the ID of the entity to load
	 * @return the entity cast to the required type
	 * @throws ItemNotFoundException if no entity is found or the entity is not of the required type
	 */
	@Override
	public T getById(@NonNull ID id) throws ItemNotFoundException {
		E loaded = delegate.getById(id);
		// isInstance is false for null, so a delegate that returns null is reported as not found
		// rather than cast.
		if (!requiredTargetType.isInstance(loaded)) {
			// A type mismatch is reported as ItemNotFoundException, so callers cannot tell
			// "missing" apart from "wrong type".
			throw new ItemNotFoundException(
					requiredTargetType.getSimpleName(),
					id,
					"Object found by id %s, but is not of required type %s (%s)".formatted(id, requiredTargetType.getSimpleName(), loaded),
					ofNative("Object found by id %s, but is not of required type %s".formatted(id, requiredTargetType.getSimpleName()))
			);
		}
		return requiredTargetType.cast(loaded);
	}

	/**
	 * Attempts to retrieve an entity by its ID, suppressing {@link ItemNotFoundException}.
	 * <p>
	 * If the entity is not found or is not of the required type, an empty {@link Optional} is returned.
	 *
	 * @param id the ID of the entity to retrieve.
	 * @return an {@link Optional} containing the entity if found and of the required type, otherwise empty.
	 */
	@Override
	public Optional<T> findById(@NonNull ID id) {
		E loaded;
		// Only ItemNotFoundException is turned into empty; any other exception from the delegate
		// still propagates.
		try {
			loaded = delegate.getById(id);
		} catch (ItemNotFoundException e) {
			return Optional.empty();
		}
		// A found object of the wrong type gives empty, the same as an absent one.
		if (!requiredTargetType.isInstance(loaded)) {
			return Optional.empty();
		}
		T castedLoaded = requiredTargetType.cast(loaded);
		return Optional.of(castedLoaded);
	}

}
