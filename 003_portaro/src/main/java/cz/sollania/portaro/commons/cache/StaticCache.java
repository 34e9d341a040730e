package cz.sollania.portaro.commons.cache;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;

/**
 * Static cache with id
 * @param <E> item type
 */
public interface StaticCache<E extends Identified<?>> extends ByIdOptLoadable<E, Object>, AllValuesProvider<E> {
    /**
     * Drops the loaded content; the next read reloads everything from the loader.
     */
    void clear();
}
