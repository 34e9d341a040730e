/*
 * Declares a generic handler contract that takes a request, a response, an institution department,
 * a library department and a user authentication.
 */
package cz.sollania.portaro.sip2;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;

public interface DepartmentedSip2Handler<REQ, RES> {

    void handle(@NonNull REQ request, @NonNull RES response, @NonNull Department institutionDepartment, @NonNull Department libraryDepartment, @NonNull UserAuthentication userAuthentication);

}
