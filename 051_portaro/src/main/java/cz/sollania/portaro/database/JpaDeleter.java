package cz.sollania.portaro.database;

import lombok.NonNull;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * The name CoreConfig uses for a {@link FlushingJpaDeleter}: deletes through the JPA repository and
 * flushes, so a failing delete (e.g. a referenced row) fails here and not later at commit.
 */
public class JpaDeleter<E> extends FlushingJpaDeleter<E> {

    public JpaDeleter(@NonNull JpaRepository<E, ?> repository) {
        super(repository);
    }
}
