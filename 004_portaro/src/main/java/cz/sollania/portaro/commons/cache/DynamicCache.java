/*
 * Key-addressed cache: lookup by id, insert under an explicit id, removal by id or by object, and
 * full clear.
 */
package cz.sollania.portaro.commons.cache;

import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;

public interface DynamicCache<ITEM> extends ByIdOptLoadable<ITEM, Object>, CacheDeletableById, CacheDeleter<ITEM> {

    void add(Object id, ITEM object);

    void clear();
}
