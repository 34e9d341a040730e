/*
 * Cache of identified items offering lookup by id, all values, full clear and removal of one entry
 * by id.
 */
package cz.sollania.portaro.commons.cache;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;

public interface StaticCache<E extends Identified> extends ByIdOptLoadable<E, Object>, AllValuesProvider<E> {

    void clear();

    void removeById(Object id);
}
