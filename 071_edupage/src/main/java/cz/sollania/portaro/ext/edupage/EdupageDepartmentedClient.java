/*
 * Contract for fetching Edupage base data per department, implemented by
 * DynamicDepartmentedEdupageClient.
 */
package cz.sollania.portaro.ext.edupage;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageDataResponse;

public interface EdupageDepartmentedClient {

    EdupageDataResponse getBaseData(Department department);

}
