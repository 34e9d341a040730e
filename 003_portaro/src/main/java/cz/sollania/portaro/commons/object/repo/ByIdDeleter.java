/*
 * Deletes one item by its id and declares DataAccessException for failures.
 */
package cz.sollania.portaro.commons.object.repo;

import lombok.NonNull;

public interface ByIdDeleter<ID> {

    void deleteById(@NonNull ID id) throws DataAccessException;
}
