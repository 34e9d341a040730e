package cz.sollania.portaro.auth.department;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.List;

/**
 * Oddeleni prihlaseneho uzivatele (napr. ta, ve kterych smi editovat) rozsirena po strome oddeleni.
 */
public interface CurrentAuthDepartmentsLoader {

    /**
     * Oddeleni uzivatele a vsechna jejich pododdeleni.
     */
    List<Department> getSubtreesByAuth(UserAuthentication auth);

    /**
     * Oddeleni uzivatele, jejich nadrazena oddeleni a jejich pododdeleni.
     */
    List<Department> getFamiliesByAuth(UserAuthentication auth);
}
