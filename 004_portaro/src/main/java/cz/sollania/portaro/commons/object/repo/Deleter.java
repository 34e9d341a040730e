/*
 * Contract for removing a given object of type E from storage.
 */
package cz.sollania.portaro.commons.object.repo;

public interface Deleter<E> {

    void delete(E object);

}
