package cz.sollania.portaro.commons.object.repo;

import static cz.sollania.portaro.commons.util.ListUtil.convert;

import cz.sollania.portaro.commons.convert.EToEConverter;
import cz.sollania.portaro.commons.convert.ItemToIdConverter;
import cz.sollania.portaro.commons.convert.ItemToRidConverter;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.RIdentified;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * A utility class that extends {@link AllByIdsLoadable} to support chunked loading operations.
 *
 * <p>This class provides methods to load entities in smaller, manageable chunks based on a configurable chunk size.
 * It also allows sorting of retrieved data using custom or default ID-based comparators.
 * </p>
 *
 * @param <E>  The entity type being loaded.
 * @param <BY> The type used to lookup entities. If same as {@code SORT} it is used as identification key for sorting
 * @param <SORT> the type used to identify entity for sorting
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ChunkingAllByIdsLoader<E, BY, SORT> implements AllByIdsLoadable<E, BY> {

	/**
	 * Default maximum number of identifiers in a single Firebird query for {@code IN} statements.
	 */
	private static final int FIREBIRD_MAX_IN_STATEMENT_SIZE = 1500;

	/**
	 * The original delegate loader.
	 */
	@NonNull
	private final AllByIdsLoadable<E, BY> target;

	/**
	 * Converter converter used to get SORT objects from loaded entities
	 */
	@NonNull
	private final Converter<E, SORT> entityToSorterConverter;

	/**
	 * A converter used to transform lookup keys of type {@code BY} into SORT objects.
	 *
	 * <p>This converter is particularly useful when the lookup key differs from the sorting key
	 * used for entity retrieval.</p>
	 */
	@NonNull
	private final Converter<BY, SORT> byToSorterConverter;

	/**
	 * The chunk size for loading entities.
	 * Default is 1500, which is Firebird database limit for max items in IN statement.
	 */
	private int chunkSize = FIREBIRD_MAX_IN_STATEMENT_SIZE;

	/**
	 * Creates a {@code ChunkingAllByIdsLoader} with the given {@code target} loader and sorter converters.
	 *
	 * @param <E>          The entity type.
	 * @param <ID>         The ID type.
	 * @param target         The delegate loader.
	 * @param entityToSorterConverter Converter to extract the lookup ID from an entity.
	 * @param byToSorterConverter the converter to be used to extract SORTER from 'by' values
	 * @return A new {@code ChunkingAllByIdsLoader} instance.
	 * @throws NullPointerException if any of the arguments is {@code null}.
	 */
	public static <E, BY, ID> ChunkingAllByIdsLoader<E, BY, ID> of(
			@NonNull AllByIdsLoadable<E, BY> target,
			@NonNull Converter<E, ID> entityToSorterConverter,
			@NonNull Converter<BY, ID> byToSorterConverter
	){
		return new ChunkingAllByIdsLoader<>(target, entityToSorterConverter, byToSorterConverter);
	}

	/**
	 * Creates a {@code ChunkingAllByIdsLoader} with a sorter converter based on another converter converter.
	 *
	 * @param <E>                The entity type.
	 * @param <BY>               The ID type.
	 * @param target               The delegate loader.
	 * @param entityToIdConverter          Converter to extract the lookup and as well sorting identifier from entity.
	 * @return A new {@code ChunkingAllByIdsLoader} instance where the sorter key is also extracted from entity via converter
	 * @throws NullPointerException if {@code target} or {@code entityToIdConverter} is {@code null}.
	 */
	public static <E, BY> ChunkingAllByIdsLoader<E, BY, BY> of(
			@NonNull AllByIdsLoadable<E, BY> target,
			@NonNull Converter<E, BY> entityToIdConverter
	){
		// With the identity converter, each lookup key serves as its own sort key, so the
		// converter must give back the same key the caller passed in.
		return new ChunkingAllByIdsLoader<>(target, entityToIdConverter, EToEConverter.create());
	}

	/**
	 * Creates a {@code ChunkingAllByIdsLoader} with default ID-based conversion.
	 *
	 * @param <E>  The entity type.
	 * @param <ID> The ID type.
	 * @param target The delegate loader.
	 * @return A new {@code ChunkingAllByIdsLoader} instance.
	 * @throws NullPointerException if {@code target} is {@code null}.
	 */
	public static <E extends Identified<ID>, ID> ChunkingAllByIdsLoader<E, ID, ID> ofIdentified(
			@NonNull AllByIdsLoadable<E, ID> target
	){
		// The lookup and sort key is the entity's id.
		return of(target, new ItemToIdConverter());
	}

	/**
	 * Creates a {@code ChunkingAllByIdsLoader} with default RIdentified-based conversion.
	 *
	 * @param <E>  The entity type.
	 * @param <ID> The ID type.
	 * @param target The delegate loader.
	 * @return A new {@code ChunkingAllByIdsLoader} instance.
	 * @throws NullPointerException if {@code target} is {@code null}.
	 */
	public static <E extends RIdentified<ID>, ID> ChunkingAllByIdsLoader<E, ID, ID> ofRIdentified(
			@NonNull AllByIdsLoadable<E, ID> target
	){
		// The lookup and sort key is the entity's rid rather than its id.
		return of(target, new ItemToRidConverter());
	}

	/**
	 * Sets a custom chunk size for loading operations.
	 *
	 * @param chunkSize The chunk size.
	 * @return This instance.
	 */
	public ChunkingAllByIdsLoader<E, BY, SORT> withChunkSize(int chunkSize){
		// There is no validation here; the value is handed to DataUtils.loadInChunksWithSorting
		// unchanged, so a zero or negative size is that method's to handle.
		this.chunkSize = chunkSize;
		return this;
	}

	/**
	 * Retrieves all entities corresponding to the given lookup IDs.
	 *
	 * <p>This method first loads entities in chunks via {@code target}. Subsequently, the result
	 * is sorted before returning, ensuring the result is in the same order as the input list.</p>
	 *
	 * @param bys A list of entity IDs to retrieve.
	 * @return A list of loaded entities.
	 */
	@Override
	public List<E> getAllByIds(@NonNull List<BY> bys){
		// Chunking keeps each delegate call at or below chunkSize keys. For example, 4000 ids with
		// the default of 1500 become calls of 1500, 1500 and 1000.
		return DataUtils.loadInChunksWithSorting(
				bys,
				chunkSize,
				target::getAllByIds,
				createSorter(bys)
		);
	}

	/**
	 * @param bys List of by objects which will be translated to SORT objects for sorter object
	 * @return the sorting comparator converting entities via {@code entityToSorterConverter} and 'by' objects via {@code byToSorterConverter} objects to SORT instances
	 */
	@NonNull
	private ComparatorForExplicitIdSorting<E, SORT> createSorter(@NonNull List<BY> bys){
		// Sort keys are derived once from the requested keys and give the target order. Loaded
		// entities are then mapped through entityToSorterConverter, so both converters must yield
		// keys that compare equal for the same entity.
		List<SORT> sorters = convert(bys, byToSorterConverter);
		return new ComparatorForExplicitIdSorting<>(sorters, entityToSorterConverter);
	}

}
