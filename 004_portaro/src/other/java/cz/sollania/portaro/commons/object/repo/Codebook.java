/*
 * Joins single, optional and full-list loading in one type, with findById derived from getById.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.AllValuesProvider;

import java.util.Optional;

import lombok.NonNull;

import org.springframework.dao.EmptyResultDataAccessException;

public interface Codebook<E, ID> extends ByIdLoadable<E, ID>, ByIdOptLoadable<E,ID>, AllValuesProvider<E> {

    @Override
    default Optional<E> findById(@NonNull ID id) {
        try {
            // Only the two not-found exceptions become an empty Optional; any other exception from
            // getById propagates.
            return Optional.of(this.getById(id));
        }
        catch (EmptyResultDataAccessException | ItemNotFoundException e) {
            return Optional.empty();
        }
    }
}
