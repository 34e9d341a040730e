package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;

import java.util.List;

/**
 * Loads one page and the total count for given params.
 */
public interface PageSearchLoader<P extends SearchParams, ITEM> {

    List<ITEM> getPage(P params, Range range);

    int getTotalElements(P params);
}
