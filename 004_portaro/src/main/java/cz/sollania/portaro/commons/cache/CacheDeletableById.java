/*
 * Removes one cached entry by its key, whatever the key type.
 */
package cz.sollania.portaro.commons.cache;

public interface CacheDeletableById {

    void deleteFromCacheById(Object id);
}
