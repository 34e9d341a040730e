package cz.sollania.portaro.domaineddepartment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

public interface DomainedDepartmentCreator {

    /**
     * Saves new department and other related data:
     *    * {@link Department}
     *    * {@link cz.sollania.portaro.location.LocationWithDepartments}
     *    * server URL setting of the new department
     *
     */
    void createDepartment(
            UserAuthentication currentAuth,
            Department currentDepartment,
            DomainedDepartmentCreationRequest creationRequest);
}
