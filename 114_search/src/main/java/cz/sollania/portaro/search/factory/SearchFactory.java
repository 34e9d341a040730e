package cz.sollania.portaro.search.factory;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.MapBackedParams;

import java.util.List;
import java.util.Locale;

/**
 * A factory is picked by supports and then asked to build the search.
 */
public interface SearchFactory {
    /**
     * Decides from the parameters alone whether this factory handles them.
     */
    boolean supports(MapBackedParams params);
    AbstractStandardSearch<MapBackedParams, ?> createSearch(
            MapBackedParams customParams,
            Department currentDepartment,
            Locale locale,
            List<String> exports
    );
}
