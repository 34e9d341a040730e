package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.object.repo.Deleter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Deletes the entity through the JPA repository and flushes, so a failing delete (e.g. a violated
 * foreign key) fails here and not later at commit.
 */
@RequiredArgsConstructor
public class FlushingJpaDeleter<E> implements Deleter<E> {

    @NonNull private final JpaRepository<E, ?> repository;

    @Override
    public void delete(E entity) {
        repository.delete(entity);
        repository.flush();
    }
}
