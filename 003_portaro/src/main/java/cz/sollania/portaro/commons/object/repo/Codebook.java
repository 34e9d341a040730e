package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.NonNull;

/**
 * Interface representing a generic codebook. Implementations of this interface providing set
 * of entities identified by IDs (normally number for system codebooks)
 * <p>
 * This interface extends various loading capabilities such as fetching entities
 * by their IDs, optional IDs, multiple IDs, and provides a method to retrieve
 * all available values.
 *
 * @param <E> The type of entity represented by this codebook.
 * @param <ID> The type of the ID used to identify entities.
 */
public interface Codebook<E, ID> extends
        IdAndOptIdAndIdsLoadable<E, ID>,
        AllValuesProvider<E>
{

    /**
     * Default implementation that fetches multiple entities by their IDs.
     * <p>
     * This method retrieves entities corresponding to the provided list of IDs
     * one by one and converts them to a list.
     *
     * @param ids The list of IDs of the entities to retrieve. Must not be {@code null}.
     * @return A list of entities corresponding to the provided IDs.
     * @throws NullPointerException If the provided list of IDs is {@code null}.
     */
    @Override
    default List<E> getAllByIds(@NonNull List<ID> ids) {
        // Each id is loaded with getById, so one unknown id fails the whole call instead of being
        // skipped. The flags are passed to ListUtil.convert as they stand.
        return ListUtil.convert(ids, this::getById, false, false, false);
    }

}
