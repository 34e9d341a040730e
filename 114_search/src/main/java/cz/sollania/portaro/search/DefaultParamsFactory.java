package cz.sollania.portaro.search;

import cz.sollania.portaro.department.Department;

/**
 * Builds default params for a given department.
 */
public interface DefaultParamsFactory<PARAMS extends DefaultGettableSearchParams> {

    PARAMS create(Department department);
}
