/*
 * Removes from a cache whatever entry belongs to the given object.
 */
package cz.sollania.portaro.commons.cache;

public interface CacheDeleter<E> {

    void deleteFromCache(E object);
}
