package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.util.Optional;

public interface PersonLoginIdentifierValueProvider {

    /**
     * Value of the user's property that serves as the first way of logging in on the department
     * (e.g. his username or card number).
     */
    Optional<String> getFirstLoginWayIdentifierValue(Department currentDepartment, User user);
}
