/*
 * Contract for emptying a whole cache; called after saves, deletes and by CacheService.
 */
package cz.sollania.portaro.commons.cache;

public interface CacheCleaner {

    void clearCache();
}
