package cz.sollania.portaro.location;

import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.Value;

/**
 * A department linked to a location (row of def_pujc_lok).
 */
@Value
public class DepartmentLocationRelation {

    @NonNull
    Department department;

    @NonNull
    Location location;

}
