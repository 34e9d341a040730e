package cz.sollania.portaro.auth.process;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import org.springframework.security.core.Authentication;

/**
 * Uspesne prihlaseni nejakym zpusobem prihlaseni, zaroven Spring Security prihlaseni (s opravnenimi).
 */
public interface AuthoritiedSuccessAuthentication extends UserAuthentication, Authentication {

    /**
     * Oddeleni, v nemz prihlaseni vzniklo.
     */
    Department getCtx();
}
