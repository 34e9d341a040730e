package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Decorator of {@link AllProvidingRepository} that throws {@link DataAccessException} on {@link #save}
 * when the delegate already holds more items than the size limit.
 *
 * All other methods are delegated to the corresponding methods of the delegate.
 *
 * @param <E> type of item
 * @param <ID> type of identifier
 */
@RequiredArgsConstructor
public class LimitedSizeRepository <E extends Identified<ID>, ID> implements AllProvidingRepository<E, ID>
{
    private final @NonNull AllProvidingRepository<E, ID> delegate;
    private final @NonNull Integer sizeLimit;

    @Override
    public E getById(final @NonNull ID id) throws ItemNotFoundException
    {
        return delegate.getById(id);
    }

    @Override
    public void delete(final E object)
    {
        delegate.delete(object);
    }

    @Override
    public @NonNull E save(final @NonNull E object)
    {
        // Only rejects once the delegate holds more than the limit, so up to sizeLimit + 1 items
        // can be stored; e.g. a limit of 2 still accepts a save when 2 items exist. Counting loads
        // every item on each save.
        if (delegate.getAll().size() > sizeLimit)
            throw new DataAccessException(
                String.format("Size limit of %d exceeded", sizeLimit),
                "LimitedSizeRepository"
            );

        return delegate.save(object);
    }

    @Override
    public List<E> getAll()
    {
        return delegate.getAll();
    }

    @Override
    public List<E> getAllByIds(final @NonNull List<ID> ids)
    {
        return delegate.getAllByIds(ids);
    }
}
