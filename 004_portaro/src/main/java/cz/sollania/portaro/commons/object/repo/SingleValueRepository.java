/*
 * Stores one value, returning its identifier; restore looks it up again.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.Optional;

public interface SingleValueRepository<E, ID> {
	
	ID store(E value);
	
	Optional<E> restore(ID id);
	
}
