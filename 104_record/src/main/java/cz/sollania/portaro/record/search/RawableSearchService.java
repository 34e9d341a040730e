/*
 * Contract for running a search from map-backed params over a range within a department; the
 * caller supplies the converter that turns a list of strings into the result items.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PagedParameteredResult;

import java.util.List;

import org.springframework.core.convert.converter.Converter;

public interface RawableSearchService<RESULT extends PagedParameteredResult<ITEM, PARAMS>, PARAMS extends MapBackedParams, ITEM> {

    RESULT search(
            PARAMS p,
            cz.sollania.portaro.commons.object.Range range,
            Converter<List<String>, List<? extends ITEM>> resultListConverter,
            Department ctx);
    
}
