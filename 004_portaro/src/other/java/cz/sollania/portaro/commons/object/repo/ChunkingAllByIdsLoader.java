/*
 * Splits a large id list into chunks, loads each chunk through the target loader and merges the
 * results back into the order of the requested ids.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.convert.ItemToIdConverter;
import cz.sollania.portaro.commons.object.Identified;

import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ChunkingAllByIdsLoader<E, ID> implements AllByIdsLoadable<E, ID> {

    /**
     * Default chunk size, used unless withChunkSize replaces it.
     */
    private final static int FIREBIRD_MAX_IN_STATEMENT_SIZE = 1500;

    @NonNull private final AllByIdsLoadable<E, ID> target;
    @NonNull private final Converter<E, ID> entityToIdConverter;
    private int chunkSize = FIREBIRD_MAX_IN_STATEMENT_SIZE;

    public static <E, ID> ChunkingAllByIdsLoader<E, ID> of(
        @NonNull AllByIdsLoadable<E, ID> target,
        @NonNull Converter<E, ID> entityToIdConverter
    ) {
        return new ChunkingAllByIdsLoader<>(target, entityToIdConverter);
    }

    public static <E extends Identified<ID>, ID> ChunkingAllByIdsLoader<E, ID> ofIdentified(@NonNull AllByIdsLoadable<E, ID> target) {
        return of(target, new ItemToIdConverter<>());
    }

    /**
     * Changes the chunk size on this same instance and returns it, so every later call through any
     * reference to it uses the new size.
     */
    public ChunkingAllByIdsLoader<E, ID> withChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
        return this;
    }

    @Override
    public List<E> getAllByIds(@NonNull List<ID> ids) {
        // Chunk results are concatenated and then sorted by a ComparatorForExplicitIdSorting built
        // from the requested ids and the id converter, so the chunk boundaries do not decide the
        // final order.
        return DataUtils.loadInChunksWithSortingById(ids, chunkSize, target::getAllByIds, entityToIdConverter);
    }
}
