package cz.sollania.portaro.search;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

/**
 * Builds default params for a given user authentication and department.
 */
public interface DefaultParamsFactory<PARAMS extends DefaultGettableSearchParams> {

    PARAMS create(UserAuthentication currentAuth, Department department);
}
