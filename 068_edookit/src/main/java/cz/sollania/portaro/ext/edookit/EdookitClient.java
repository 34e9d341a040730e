/*
 * Declares two Edookit GET endpoints, for student and employee lists, as a Feign interface whose
 * JSON replies map to response types.
 */
package cz.sollania.portaro.ext.edookit;

import cz.sollania.portaro.ext.edookit.datatypes.EdookitStudentDataResponse;
import cz.sollania.portaro.ext.edookit.datatypes.EdookitTeacherDataResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * DynamicDepartmentedEdookitClient does not use this url, because its builder passes the
 * department's apiUrl to target.
 */
@FeignClient(value = "edookit", url = "https://thisWillBeReplacedWithInterceptor")
public interface EdookitClient {

    @GetMapping(path = "/api/student-data/v1/list")
    EdookitStudentDataResponse getStudentData();

    @GetMapping(path = "/api/employee-data/v1/list")
    EdookitTeacherDataResponse getEmployeeData();

}
