package cz.sollania.portaro.user;

import cz.sollania.portaro.department.Department;

import java.util.List;

/**
 * Oddeleni prirazena uzivateli (ctenarska nebo editovatelna, podle tabulky loaderu).
 */
public interface UserDepartmentsLoader {

    List<Department> getAllByUser(BasicUser user);
}
