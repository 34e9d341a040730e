/*
 * Declares a per-department lookup of staff and student records, returning the same response types
 * as the Feign client's two endpoints.
 */
package cz.sollania.portaro.ext.bakalari;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.bakalari.datatypes.BakalariStudentDataResponse;
import cz.sollania.portaro.ext.bakalari.datatypes.BakalariTeachersDataResponse;

public interface BakalariDepartmentedClient {

	BakalariTeachersDataResponse getStaffData(Department department);

	BakalariStudentDataResponse getStudentsData(Department department);
}
