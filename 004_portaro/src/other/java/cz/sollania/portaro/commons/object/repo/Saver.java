/*
 * Contract for persisting one object, wrapped by the transactional savers.
 */
package cz.sollania.portaro.commons.object.repo;

public interface Saver<E> {
	
	void save(E object);
	
}
