package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.object.repo.Deleter;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Deletes all given entities through the JPA repository in one call and flushes, so a failing
 * delete fails here and not later at commit.
 */
@RequiredArgsConstructor
public class MultiJpaDeleter<E> implements Deleter<List<E>> {

    @NonNull private final JpaRepository<E, ?> repository;

    @Override
    public void delete(List<E> entities) {
        if (entities.isEmpty()) {
            return;
        }
        repository.deleteAll(entities);
        repository.flush();
    }
}
