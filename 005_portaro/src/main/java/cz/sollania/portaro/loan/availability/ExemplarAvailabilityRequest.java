/*
 * Inputs for one exemplar availability lookup: the exemplar, the user, the department of the
 * request and the current authentication; Lombok's NonNull makes construction reject null.
 */
package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.user.User;

import lombok.NonNull;
import lombok.Value;

@Value
public class ExemplarAvailabilityRequest {

    @NonNull Exemplar exemplar;
    @NonNull User user;
    @NonNull Department requestDepartment;
    @NonNull UserAuthentication currentAuth;
}
