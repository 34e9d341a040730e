package cz.sollania.portaro.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.Set;

/**
 * Vlastnosti uzivatele, ktere musi byt pri editaci vyplneny.
 */
public interface UserRequiredPropsSetting {

    Set<String> getRequiredProps(User user, UserAuthentication currentAuth, Department currentDepartment);
}
