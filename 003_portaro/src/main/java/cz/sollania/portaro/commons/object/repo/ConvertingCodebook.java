package cz.sollania.portaro.commons.object.repo;

import static java.util.Objects.requireNonNull;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * A decorator for a codebook that converts codebook items using a given converter.
 *
 * <p>This class implements the {@link Codebook} interface and delegates loading operations
 * to an underlying original {@link Codebook}. However, after retrieving entities,
 * it converts them using an {@link Converter} before returning the result.</p>
 *
 * @param <NEXT> The target type of the converted entities.
 * @param <PREVIOUS> The original source type.
 * @param <ID> The identifier type.
 */
@RequiredArgsConstructor
public class ConvertingCodebook<NEXT, PREVIOUS, ID> implements Codebook<NEXT, ID>{

	/**
	 * The original source of entities.
	 */
	@NonNull
	private final Codebook<PREVIOUS, ID> original;

	/**
	 * The converter used to transform entities.
	 */
	@NonNull
	private final Converter<List<? extends PREVIOUS>, List<NEXT>> itemsConverter;

	/**
	 * Converts a single entity from the original source type to the target type.
	 *
	 * @param previous The entity to convert.
	 * @return The converted entity.
	 * @throws NullPointerException If the conversion result or its first item is null.
	 */
	protected NEXT convertSingle(PREVIOUS previous){
		// One item is wrapped in a one-element list so that a single list converter serves both
		// the single and the bulk paths. An empty converted list makes getFirst throw
		// NoSuchElementException.
		List<NEXT> converted = requireNonNull(itemsConverter.convert(List.of(previous)));
		return requireNonNull(converted.getFirst());
	}

	/**
	 * Loads the entity by its ID from the source {@link Codebook} and transforms it using {@link #convertSingle(Object)}.
	 *
	 * @param id The ID to retrieve.
	 * @return The converted entity.
	 */
	@Override
	public NEXT getById(@NonNull ID id){
		return convertSingle(original.getById(id));
	}

	/**
	 * Finds the entity by the given ID.
	 *
	 * <p>If an entity exists with the given ID, it is converted using {@link #convertSingle(Object)}.</p>
	 *
	 * @param id The ID to retrieve.
	 * @return An {@link Optional} containing the converted entity if found, otherwise empty.
	 */
	@Override
	public Optional<NEXT> findById(@NonNull ID id){
		// Conversion happens only when the original finds the item; a null from the converter
		// surfaces as NullPointerException from convertSingle.
		return original.findById(id)
								  .map(this::convertSingle);
	}

	/**
	 * Loads multiple entities by their IDs from the source {@link Codebook} and converts them in bulk.
	 *
	 * <p>Retrieves the entities of type {@code PREVIOUS}, applies the configured {@link Converter},
	 * and returns a list of converted entities of type {@code NEXT}.</p>
	 *
	 * @param ids The list of IDs to retrieve.
	 * @return A list of converted entities.
	 */
	@Override
	public List<NEXT> getAllByIds(@NonNull List<ID> ids){
		// Order and length follow whatever the original returns and the converter produces, and no
		// null check is applied here, unlike the single-item path.
		List<PREVIOUS> result = original.getAllByIds(ids);
		return itemsConverter.convert(result);
	}

	/**
	 * Loads all entities from the source {@link Codebook} and converts them in bulk.
	 *
	 * <p>Retrieves all entities of type {@code PREVIOUS}, applies the configured {@link Converter},
	 * and returns a list of converted entities of type {@code NEXT}.</p>
	 *
	 * @return A list of converted entities.
	 */
	@Override
	public List<NEXT> getAll(){
		List<PREVIOUS> result = original.getAll();
		return itemsConverter.convert(result);
	}

	@Override
	public String toString() {
		return "ConvertingCodebook{" +
			original + " -> " + itemsConverter +
			'}';
	}
}
