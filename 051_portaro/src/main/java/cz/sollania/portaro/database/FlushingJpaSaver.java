package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.object.repo.Saver;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Saves the entity through the JPA repository and flushes, so a failing write (e.g. a violated
 * constraint) fails here and not later at commit. Returns the saved (managed) entity.
 */
@RequiredArgsConstructor
public class FlushingJpaSaver<E> implements Saver<E, E> {

    @NonNull private final JpaRepository<E, ?> repository;

    @Override
    public E save(E entity) {
        return repository.saveAndFlush(entity);
    }
}
