package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.ByIdsLoadableRepository;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Implementation of {@link SearchableRepository SearchableRepository} which delegates {@link LoadableRepository LoadableRepository}
 * operations to other {@link LoadableRepository LoadableRepository} object.
 *
 * @param <P> type of search params
 * @param <ITEM> type of returned items
 * @param <ID> type of item identifier
 * @see LoadableRepository LoadableRepository
 */
@RequiredArgsConstructor
public class CompositeSearchableRepository<P extends SearchParams, ITEM extends Identified<ID>, ID> implements SearchableRepository<P, ITEM, ID> {

    /** Repository providing {@link LoadableRepository LoadableRepository} operations. */
    @NonNull
    private final ByIdsLoadableRepository<ITEM, ID> sourceRepository;

    /** Search loader getting data from datasource accessed by given {@link LoadableRepository LoadableRepository} */
    @NonNull
    private final ParameterizedSearchLoader<P, ITEM> sourceSearchLoader;

    /**
     * {@inheritDoc}
     *
     * @param item {@inheritDoc}
     *
     * @throws NullPointerException if {@code item} parameter is null
     */
    @Override
    public void delete(@NonNull ITEM item) {
        // Writes go only to the repository; the search loader is never notified of changes.
        sourceRepository.delete(item);
    }

    /**
     * {@inheritDoc}
     *
     * @param id {@inheritDoc}
     *
     * @throws NullPointerException if {@code id} parameter is null
     */
    @Override
    public ITEM getById(@NonNull ID id) throws ItemNotFoundException {
        return sourceRepository.getById(id);
    }

    /**
     * {@inheritDoc}
     *
     * @param item {@inheritDoc}
     *
     * @throws NullPointerException if {@code item} parameter is null
     */
    @Override
    public ITEM save(@NonNull ITEM item) {
        return sourceRepository.save(item);
    }

    /** {@inheritDoc} */
    @Override
    public Chunk<ITEM, RangePaging> getPage(RangePaging paging, @Nullable SortingItem customSorting, P params) {
        // Searches go only to the search loader, so results depend on that loader keeping in sync
        // with the repository.
        return sourceSearchLoader.getPage(paging, customSorting, params);
    }

    /** {@inheritDoc} */
    @Override
    public int getTotalElements(P params) {
        return sourceSearchLoader.getTotalElements(params);
    }

    /** {@inheritDoc} */
    @Override
    public List<ITEM> getContent(RangePaging paging, Consumer<P> paramsModifier) {
        return sourceSearchLoader.getContent(paging, paramsModifier);
    }

    /** {@inheritDoc} */
    @Override
    public int getTotalElements(Consumer<P> paramsModifier) {
        return sourceSearchLoader.getTotalElements(paramsModifier);
    }

    /**
     * {@inheritDoc}
     *
     * @param ids {@inheritDoc}
     *
     * @throws NullPointerException if {@code ids} parameter is null
     */
    @Override
    public List<ITEM> getAllByIds(@NonNull List<ID> ids) {
        return sourceRepository.getAllByIds(ids);
    }

}
