package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.ByIdsLoadableRepository;

/**
 * Repository whose items can be also searched by params.
 */
public interface SearchableRepository<P extends SearchParams, ITEM extends Identified<ID>, ID> extends ParameterizedSearchLoader<P, ITEM>, ByIdsLoadableRepository<ITEM, ID> {
}
