package cz.sollania.portaro.commons.cache;

/**
 * interface provide removing all values performed on scope
 */
public interface ScopedCacheDeleter<SCP> {

    /**
     * Clears all cached values that belong to the given scope.
     */
    void clearCacheOn(SCP scope);
}
