package cz.sollania.portaro.department;

/**
 * Object belonging to a department.
 */
public interface Departmented {

    Department getDepartment();
}
