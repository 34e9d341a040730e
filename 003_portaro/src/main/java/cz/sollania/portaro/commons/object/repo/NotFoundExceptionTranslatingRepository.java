/*
 * Wraps a repository so that a lookup by id failing with Spring's empty-result exception or an
 * ItemNotFoundException is rethrown as the exception built by the supplied converter, while saves
 * and deletes go straight to the delegate.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Connection between {@link ItemNotFoundException} and
 * {@link  Repository}
 */
@RequiredArgsConstructor
public class NotFoundExceptionTranslatingRepository<E extends Identified<ID>, ID> implements Repository<E, ID> {

    /**
     * Delegate repository
     */
    @NonNull
    private final Repository<E, ID> delegate;

    /**
     * Exception converter (mapper)
     */
    @NonNull
    private final Function<Exception, @NonNull RuntimeException> exceptionConverter;

    /**
     * {@inheritDoc}
     */
    @Override
    public E getById(@NonNull ID id) {
        // Only these two not-found types are caught; any other exception from the delegate reaches
        // the caller unchanged.
        try {
            return this.delegate.getById(id);
        } catch (EmptyResultDataAccessException | ItemNotFoundException e) {
            // The converter gets the original exception and can keep it as a cause; whatever it
            // returns is thrown in its place.
            throw this.exceptionConverter.apply(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public E save(@NonNull E object) {
        // Saving is not translated: exceptions from the delegate pass through as thrown.
        return this.delegate.save(object);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(E object) {
        this.delegate.delete(object);
    }
}
