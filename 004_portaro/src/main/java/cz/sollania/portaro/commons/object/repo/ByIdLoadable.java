/*
 * Contract for loading a single item by its id.
 */
package cz.sollania.portaro.commons.object.repo;

import lombok.NonNull;

public interface ByIdLoadable<E, ID> {
    E getById(@NonNull ID id) throws ItemNotFoundException ;
}
