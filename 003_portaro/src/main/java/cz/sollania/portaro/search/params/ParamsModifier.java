package cz.sollania.portaro.search.params;

import cz.sollania.portaro.search.SearchParams;

/**
 * Gives modified (e.g. expanded) params; the given params stay unchanged.
 */
public interface ParamsModifier<P extends SearchParams> {

    <T extends P> T modify(T params);
}
