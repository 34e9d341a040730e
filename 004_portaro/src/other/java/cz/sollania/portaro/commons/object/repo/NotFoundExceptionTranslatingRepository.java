/*
 * Wraps a repository so that a not-found failure from getById, either Spring's
 * EmptyResultDataAccessException or ItemNotFoundException, is replaced by whatever runtime
 * exception the converter makes from it. Save and delete pass through unchanged.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Provadi translatei zachycenych vyjimek typu {@link ItemNotFoundException} a {@link EmptyResultDataAccessException}
 * volanim instance typu {@link Converter}.
 */
@RequiredArgsConstructor
public class NotFoundExceptionTranslatingRepository<E extends Identified<ID>, ID> implements Repository<E, ID> {

    @NonNull
    private final Repository<E, ID> delegate;

    @NonNull
    private final Converter<Exception, RuntimeException> exceptionConverter;

    @Override
    public E getById(@NonNull ID id) {
        try {
            return delegate.getById(id);
        } catch (EmptyResultDataAccessException | ItemNotFoundException e) {
            // Other exceptions from the delegate are not caught and reach the caller as they are.
            throw exceptionConverter.convert(e);
        }
    }

    @Override
    public void save(E object) {
        delegate.save(object);
    }

    @Override
    public void delete(E object) {
        delegate.delete(object);
    }

}
