/*
 * Contract for looking up an item by id as an Optional.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.Optional;

import lombok.NonNull;

public interface ByIdOptLoadable<E, ID> {
    Optional<E> findById(@NonNull ID id);
}
