package cz.sollania.portaro.search.factory;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Paging;

/**
 * A factory is picked by supports and then asked to build the search.
 *
 * @param <PAGING> kind of paging of the built searches
 */
public interface SearchFactory<PAGING extends Paging> {
    /**
     * Decides from the parameters alone whether this factory handles them.
     */
    boolean supports(MapBackedParams params);

    AbstractStandardSearch<MapBackedParams, ?, PAGING> createSearch(
            MapBackedParams customParams,
            UserAuthentication currentAuth,
            Department ctx,
            DetailLevel detailLevel
    );
}
