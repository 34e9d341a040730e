package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.object.repo.ByIdDeleter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Deletes the entity by id through the JPA repository and flushes, so a failing delete (e.g. a
 * violated foreign key) fails here and not later at commit.
 */
@RequiredArgsConstructor
public class FlushingJpaByIdDeleter<ID> implements ByIdDeleter<ID> {

    @NonNull private final JpaRepository<?, ID> repository;

    @Override
    public void deleteById(@NonNull ID id) {
        repository.deleteById(id);
        repository.flush();
    }
}
