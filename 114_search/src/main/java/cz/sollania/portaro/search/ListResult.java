package cz.sollania.portaro.search;

import java.util.List;

/**
 * Simple result object for search queries returning their result as a list.
 *
 * @param <ITEM> Type of the results.
 */
public interface ListResult<ITEM> {

    int getTotalElements();

    List<? extends ITEM> getContent();
}
