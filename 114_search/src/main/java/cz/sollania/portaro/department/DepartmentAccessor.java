package cz.sollania.portaro.department;

import java.util.List;

/**
 * Pristup k oddelenim knihovny.
 */
public interface DepartmentAccessor {

    /**
     * Vsechna (nesmazana) oddeleni.
     */
    List<Department> getAll();
}
