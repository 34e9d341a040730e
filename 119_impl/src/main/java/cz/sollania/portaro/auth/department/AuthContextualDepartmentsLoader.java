package cz.sollania.portaro.auth.department;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.List;

/**
 * Oddeleni, ve kterych prihlaseny uzivatel v kontextovem oddeleni pracuje (napr. pro omezeni
 * vyhledavani vypujcek nebo exemplaru).
 */
public interface AuthContextualDepartmentsLoader {

    List<Department> getAll(UserAuthentication currentAuth, Department ctx);
}
