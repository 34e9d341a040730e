/*
 * Contract for deleting an item given only its id.
 */
package cz.sollania.portaro.commons.object.repo;

public interface ByIdDeleter<ID> {
    void deleteById(ID id) throws DataAccessException;
}
