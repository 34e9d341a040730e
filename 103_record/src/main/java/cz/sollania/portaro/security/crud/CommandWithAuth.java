package cz.sollania.portaro.security.crud;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

/**
 * Prikaz nesouci prihlaseni a oddeleni, v nemz se provadi (pro overeni opravneni).
 */
public interface CommandWithAuth {

    UserAuthentication currentAuth();

    Department ctx();
}
