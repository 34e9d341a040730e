package cz.sollania.portaro.commons.object.repo;

import java.util.Optional;

import lombok.NonNull;

/**
 * Načtení entity podle ID, které vrací Optional
 */
public interface ByIdOptLoadable<E, ID> {

    /**
     * May throw when more than one item matches the id.
     */
    Optional<E> findById(@NonNull ID id) throws MoreThanOneItemFoundException;

}
