/*
 * Repository that loads items by lists of ids and can also list every value.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;

public interface AllProvidingRepository<E extends Identified<ID>, ID> extends ByIdsLoadableRepository<E, ID>, AllValuesProvider<E> {

}
