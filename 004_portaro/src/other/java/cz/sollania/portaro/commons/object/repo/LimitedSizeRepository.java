/*
 * Passes every repository call straight to a delegate except save. Save first counts all stored
 * items and refuses the save with a DataAccessException when that count is over the limit.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Repository, ktere obaluje pamatuje si maximalni velikost (ohranici i pri ulozeni jiz existujiciho uzlu) a obaluje
 * instanci jineho repository.
 */
@RequiredArgsConstructor
public class LimitedSizeRepository<E extends Identified<ID>, ID> implements AllProvidingRepository<E, ID> {

    @NonNull
    private final AllProvidingRepository<E, ID> delegate;

    @NonNull
    private final Integer sizeLimit;

    @Override
    public E getById(@NonNull ID id) throws ItemNotFoundException {
        return delegate.getById(id);
    }

    @Override
    public void delete(E object) {
        delegate.delete(object);
    }

    @Override
    public void save(E object) {
        // The full list is loaded on every save, and the check also runs when the object already
        // exists. With a limit of 10, a count of 10 still lets the save through, while a count of
        // 11 throws.
        var size = delegate.getAll().size();
        var limitExceeded = size > sizeLimit;
        if (limitExceeded) {
            throw new DataAccessException(String.format("Size limit of %d exceeded", sizeLimit), "LimitedSizeRepository");
        }

        delegate.save(object);
    }

    @Override
    public List<E> getAll() {
        return delegate.getAll();
    }

    @Override
    public List<E> getAllByIds(@NonNull List<ID> ids) {
        return delegate.getAllByIds(ids);
    }

}
