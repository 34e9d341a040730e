/*
 * Contract for fetching Edookit employee and student data for a chosen department, implemented by
 * DynamicDepartmentedEdookitClient.
 */
package cz.sollania.portaro.ext.edookit;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.edookit.datatypes.EdookitStudentDataResponse;
import cz.sollania.portaro.ext.edookit.datatypes.EdookitTeacherDataResponse;

public interface EdookitDepartmentedClient {
    EdookitTeacherDataResponse getEmployeeData(Department department);

    EdookitStudentDataResponse getStudentsData(Department department);
}
