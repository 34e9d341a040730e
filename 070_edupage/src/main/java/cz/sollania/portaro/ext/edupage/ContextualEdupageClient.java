package cz.sollania.portaro.ext.edupage;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageDataResponse;

/**
 * Dynamic multi-tenant client for Edupage REST API. <br />
 * It is used when user context is not known. (For example when system synchronization is running)
 * */
public interface ContextualEdupageClient {
    /**
     * Returns the base data of the Edupage instance configured for the given department; the
     * caller supplies the department explicitly.
     */
    EdupageDataResponse getBaseData(Department department);
}
