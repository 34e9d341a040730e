package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Saves all the entities through the JPA repository and flushes, so a failing write fails here
 * and not later at commit. Returns the saved (managed) entities.
 */
@RequiredArgsConstructor
public class FlushingMultiJpaSaver<E> implements Saver<List<E>, List<E>> {

    @NonNull private final JpaRepository<E, ?> repository;

    @Override
    public List<E> save(List<E> entities) {
        return repository.saveAllAndFlush(entities);
    }
}
